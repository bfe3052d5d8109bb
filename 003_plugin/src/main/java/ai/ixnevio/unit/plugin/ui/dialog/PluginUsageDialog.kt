package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.ui.testcode.infopanel.UsageCreditPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * The user's usage as the backend counts it, and the bulk-generation credits left.
 */
class PluginUsageDialog : DialogWrapper(true) {

    init {
        title = IxnevioBundle.message("usage_dialog_title")
        init()
    }

    override fun createCenterPanel(): JComponent {
        // Null when the backend could not be asked; HttpManager has already shown why.
        val statistics = HttpManager.getInstance().fetchUsageStatistics()
        return panel {
            if (statistics != null) {
                row { label(IxnevioBundle.message("usage_statistics_source_files", statistics.sourceFilesTested)) }
                row { label(IxnevioBundle.message("usage_statistics_test_cases", statistics.testCasesGenerated)) }
                row { label(IxnevioBundle.message("usage_statistics_test_lines", statistics.testLinesAdded)) }
            } else {
                row { label(IxnevioBundle.message("usage_statistic_exception")) }
            }
            row { cell(UsageCreditPanel().createUsageCreditLimitPanel()) }
        }
    }
}
