package ai.ixnevio.common.telemetry.persistance;

import ai.ixnevio.common.telemetry.model.TelemetryData;

/**
 * Drops every message: the writer in use before TelemetryService.init or while telemetry is off.
 */
public class NoUpWriter implements MessageWriter {

	@Override
	public void writeMessage(TelemetryData message) {
		// Nothing is written.
	}

}
