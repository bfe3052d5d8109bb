/*
 * Reads telemetry records back from a Chronicle Queue, where each excerpt holds one TelemetryData
 * as protobuf JSON text. Callers poll isNewMessageAvailable and then call readMessage, which moves
 * the tailer past one excerpt and returns the parsed record or null.
 */
package ai.ixnevio.common.telemetry.persistance;

import ai.ixnevio.common.telemetry.model.TelemetryData;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import net.openhft.chronicle.queue.ChronicleQueue;
import net.openhft.chronicle.queue.ExcerptTailer;
import net.openhft.chronicle.queue.impl.single.SingleChronicleQueueBuilder;
import net.openhft.chronicle.queue.rollcycles.SparseRollCycles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChronicleQueueReader implements  MessageReader {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final ExcerptTailer queueTailer;
	private final ChronicleQueue queue;
	/**
	 * A named tailer, so the queue keeps its read position and a reader opened later with the same
	 * name resumes where the last one stopped.
	 */
	private static final String PRIMARY_TAILER = "primary";

	public ChronicleQueueReader(String queueDir, String rollCycle) {
		// rollCycle must be the exact name of a SparseRollCycles constant, or valueOf throws
		// IllegalArgumentException.
		queue = SingleChronicleQueueBuilder.single(queueDir)
				.rollCycle(SparseRollCycles.valueOf(rollCycle))
				.build();
		queueTailer = queue.createTailer(PRIMARY_TAILER);
	}

	@Override
	public boolean isNewMessageAvailable() {
		// True while the tailer has not moved past the last written index; readMessage can still
		// return null then, because a parse failure also gives null.
		return queueTailer.index() <= queue.lastIndex();
	}

	@Override
	public TelemetryData readMessage() {
		String jsonData = queueTailer.readText();
		// readText gives null when no excerpt is available at the tailer position, so this null
		// means nothing was read.
		if (jsonData == null) {
			return null;
		}
		return parseJson(jsonData);
	}

	private TelemetryData parseJson(String json) {
		TelemetryData.Builder telemetryDataBuilder = TelemetryData.newBuilder();
		// A parse failure is logged, not thrown, and the excerpt yields no record.
		try {
			JsonFormat.parser().merge(json, telemetryDataBuilder);
		} catch (InvalidProtocolBufferException ex) {
			log.error("error while parsing json : {}", json);
			log.error("error while parsing json :", ex);
			return null;
		}
		return telemetryDataBuilder.build();
	}


}
