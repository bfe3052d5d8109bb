/*
 * Catches the metrics that IxnevioPluginTelemetry.testCasesStats writes by swapping
 * TelemetryMetricClient's writer for one that appends to a list. The finally block puts back
 * TelemetryService's metrics writer even if the call throws. The test then checks that each
 * statistic field lands under its own counter name with its value.
 */
package ai.ixnevio.unit.plugin

import ai.ixnevio.common.telemetry.model.TelemetryData
import ai.ixnevio.common.telemetry.persistance.MessageWriter
import ai.ixnevio.common.telemetry.service.TelemetryMetricClient
import ai.ixnevio.common.telemetry.service.TelemetryService
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.test.input.TestInputParametersStats
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TelemetryStatsTest {

    @Test
    fun eachStatisticGoesToItsOwnCounter() {
        val written = mutableListOf<TelemetryData>()
        TelemetryMetricClient.getInstance().setMessageWriter(MessageWriter { written.add(it) })
        try {
            IxnevioPluginTelemetry.testCasesStats(TestInputParametersStats().apply {
                numberOfMockStaticCall = 2
                numberOfRealStaticCall = 1
            })
        } finally {
            TelemetryMetricClient.getInstance().setMessageWriter(TelemetryService.getWriterForMetrics())
        }
        // associate keeps the last value for each name, so a name written twice keeps only the
        // later value.
        val counts = written.associate { it.name to it.value }
        assertEquals(2.0, counts["test_case_has_mocked_static_call"])
        assertEquals(1.0, counts["test_case_has_real_static_call"])
    }
}
