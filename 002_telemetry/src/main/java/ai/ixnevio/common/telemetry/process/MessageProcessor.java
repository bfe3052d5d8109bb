/*
 * Wires a Chronicle Queue reader, a gRPC publisher and an HTTP client into one ProcessMessagesTask
 * and runs that task periodically on a single background thread. Construction only builds the
 * parts; nothing runs until start is called, and setUserId passes the id straight to the task,
 * which may already be running.
 */
package ai.ixnevio.common.telemetry.process;

import ai.ixnevio.common.http.ProxySettings;
import ai.ixnevio.common.telemetry.persistance.ChronicleQueueReader;
import ai.ixnevio.common.telemetry.persistance.MessageReader;
import ai.ixnevio.common.telemetry.publish.GrpcMessagePublisher;
import ai.ixnevio.common.telemetry.publish.MessagePublisher;
import ai.ixnevio.common.telemetry.rest.client.TelemetryHttpClient;
import ai.ixnevio.common.telemetry.task.ProcessMessagesTask;
import ai.ixnevio.common.telemetry.util.PropertiesUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageProcessor {

    private final ScheduledExecutorService executor;
    private final ProcessMessagesTask processMessagesTask;

    public MessageProcessor(String telemetryPath, String telemetryHost, String telemetryHostProtocol, String publishMessageEndpointPath, ProxySettings proxySettings) {
        MessagePublisher messagePublisher = new GrpcMessagePublisher(telemetryHost);
        // Opened on the same telemetryPath plus chronicle-queue-dir path that ChronicleQueueWriter
        // appends to.
        MessageReader messageReader = new ChronicleQueueReader(
                telemetryPath + "/" + PropertiesUtil.getProperty("chronicle-queue-dir"),
                PropertiesUtil.getProperty("chronicle-queue-roll-cycle")
        );

        TelemetryHttpClient telemetryHttpClient = new TelemetryHttpClient(telemetryHostProtocol, telemetryHost, publishMessageEndpointPath, proxySettings);

        this.processMessagesTask = new ProcessMessagesTask(messageReader, messagePublisher, null, telemetryHost, telemetryHttpClient, proxySettings);

        this.executor = Executors.newSingleThreadScheduledExecutor();
        // When the JVM exits, the hook interrupts a running task and cancels any later runs.
        Runtime.getRuntime().addShutdownHook(new Thread(executor::shutdownNow));
    }

    public void start() {
        long processLogsDelaySeconds = Long.parseLong(PropertiesUtil.getProperty("sender-wait-time-for-internet-and-logs"));
        // The first run starts after 1 second and each next run starts that many seconds after the
        // previous one ends, so runs never overlap; a non-numeric property fails in parseLong, and
        // each call to start schedules one more periodic run.
        executor.scheduleWithFixedDelay(processMessagesTask, 1, processLogsDelaySeconds, TimeUnit.SECONDS);
    }

    public void setUserId(String userId) {
        processMessagesTask.setUserId(userId);
    }

}
