/*
 * Writes three messages through the ChronicleQueueWriter for a temporary directory. It then reads
 * them back with a ChronicleQueueReader and checks that they come out in write order with their
 * labels. Afterwards, the reader must report nothing new and return null.
 */
package ai.ixnevio.common.telemetry.persistance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.util.PropertiesUtil;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class ChronicleQueueReaderTest {

  @Test
  void readsMessagesInWriteOrderThenReportsTheEnd() throws Exception {
    String path = Files.createTempDirectory("queue").toString();
    MessageWriter writer = ChronicleQueueWriter.getInstance(path);
    for (String name : new String[] {"a", "b", "c"}) {
      writer.writeMessage(TelemetryData.newBuilder().setName(name).putLabel("k", name).build());
    }
    // The reader opens the subdirectory named by chronicle-queue-dir under the writer's path, with
    // the roll cycle from the same properties file.
    ChronicleQueueReader reader = new ChronicleQueueReader(
            path + "/" + PropertiesUtil.getProperty("chronicle-queue-dir"),
            PropertiesUtil.getProperty("chronicle-queue-roll-cycle"));

    for (String name : new String[] {"a", "b", "c"}) {
      TelemetryData data = reader.readMessage();
      assertEquals(name, data.getName());
      assertEquals(name, data.getLabelMap().get("k"));
    }
    assertFalse(reader.isNewMessageAvailable());
    assertNull(reader.readMessage());
  }
}
