/*
 * Source of TelemetryData records that can be polled for availability.
 */
package ai.ixnevio.common.telemetry.persistance;

import ai.ixnevio.common.telemetry.model.TelemetryData;

public interface MessageReader {

	TelemetryData readMessage();

	boolean isNewMessageAvailable();

}
