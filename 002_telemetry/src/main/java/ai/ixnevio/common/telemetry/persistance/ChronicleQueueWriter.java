/*
 * Appends telemetry records to a Chronicle Queue as protobuf JSON text, one excerpt per record,
 * through one shared instance. The queue sits at telemetryPath plus the configured directory name,
 * the same path MessageProcessor opens ChronicleQueueReader on, so that reader drains what is
 * written here.
 */
package ai.ixnevio.common.telemetry.persistance;

import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.util.PropertiesUtil;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import net.openhft.chronicle.queue.ChronicleQueue;
import net.openhft.chronicle.queue.ExcerptAppender;
import net.openhft.chronicle.queue.impl.single.SingleChronicleQueueBuilder;
import net.openhft.chronicle.queue.rollcycles.SparseRollCycles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChronicleQueueWriter implements MessageWriter {

	private static final Logger log = LoggerFactory.getLogger(ChronicleQueueWriter.class);
	/**
	 * Set once by getInstance and never cleared, so the queue stays open for the life of the
	 * class.
	 */
	private static ChronicleQueueWriter INSTANCE = null;
	private final ChronicleQueue queue;

	private ChronicleQueueWriter(String telemetryPath) {
		String queueDir = PropertiesUtil.getProperty("chronicle-queue-dir");
		String rollCycle = PropertiesUtil.getProperty("chronicle-queue-roll-cycle");
		// A roll cycle name that is not a SparseRollCycles constant makes valueOf throw, no
		// instance is stored, and the next getInstance call tries again.
		queue = SingleChronicleQueueBuilder.single(telemetryPath + "/" + queueDir)
				.rollCycle(SparseRollCycles.valueOf(rollCycle))
				.build();
	}

	/**
	 * Synchronized so concurrent first calls build only one queue. telemetryPath counts only on the
	 * first call; later values are ignored.
	 */
	public static synchronized ChronicleQueueWriter getInstance(String telemetryPath) {
		if (INSTANCE == null) {
			INSTANCE = new ChronicleQueueWriter(telemetryPath);
		}
		return INSTANCE;
	}

	@Override
	public void writeMessage(TelemetryData message) {
		try {
			ExcerptAppender queueAppender = queue.acquireAppender();
			// A record the printer rejects is logged and dropped, and nothing reaches the queue
			// for it.
			String jsonData = JsonFormat.printer().print(message);
			queueAppender.writeText(jsonData);
		} catch (InvalidProtocolBufferException e) {
			log.error("Exception caught while writing message to chronicle queue", e);
		}
	}

}
