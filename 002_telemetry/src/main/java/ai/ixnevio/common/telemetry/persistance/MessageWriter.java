package ai.ixnevio.common.telemetry.persistance;

import ai.ixnevio.common.telemetry.model.TelemetryData;

/**
 * Sink for telemetry; the counterpart of MessageReader.
 */
public interface MessageWriter {

	void writeMessage(TelemetryData message);

}
