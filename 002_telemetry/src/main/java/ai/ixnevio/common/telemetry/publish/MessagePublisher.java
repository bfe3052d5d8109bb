/*
 * Sends telemetry batches; isChannelReady reports whether a send can be tried now.
 */
package ai.ixnevio.common.telemetry.publish;

import ai.ixnevio.common.telemetry.model.TelemetryData;

import java.util.List;

public interface MessagePublisher {

    boolean isChannelReady();

    void publishMessages(List<TelemetryData> messages);

}
