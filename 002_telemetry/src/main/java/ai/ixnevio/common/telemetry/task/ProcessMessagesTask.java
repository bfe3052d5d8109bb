/*
 * Drains a MessageReader in batches of up to ten, labels each message with the user id, and sends
 * each batch either through the MessagePublisher or, when its channel is not ready, via
 * TelemetryHttpClient. The channel state is cached and rechecked at most every ten seconds. run
 * catches any failure of the publish loop, then in its finally block resends the pending batch
 * once over HTTP if it was not fully processed. The telemetryData field carries that pending batch
 * between the loop and the retry.
 */
package ai.ixnevio.common.telemetry.task;

import ai.ixnevio.common.http.InternetConnectionUtil;
import ai.ixnevio.common.http.ProxySettings;
import ai.ixnevio.common.telemetry.exception.HttpCallInitException;
import ai.ixnevio.common.telemetry.model.MessageRequest;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.persistance.MessageReader;
import ai.ixnevio.common.telemetry.publish.MessagePublisher;
import ai.ixnevio.common.telemetry.rest.client.TelemetryHttpClient;

import com.google.common.base.Strings;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for reading messages from persistent queue and sending to backend.
 */
public class ProcessMessagesTask implements Runnable {


  private final Logger log = LoggerFactory.getLogger(this.getClass());

  private final MessagePublisher messagePublisher;

  private final MessageReader messageReader;

  private final ProxySettings proxySettings;
  private String userId;

  private final String telemetryHost;
  /**
   * Upper bound on the messages read from the reader per batch.
   */
  private static final int BATCH_SIZE = 10;

  /**
   * gRPC status codes treated as transient: they are logged at debug rather than error.
   */
  private static final Set<Status.Code> nonErrorCodes = Set.of(
          Status.Code.UNAVAILABLE,
          Status.Code.CANCELLED);

  /**
   * The batch currently being sent. Each fetch replaces it, and it is reset to empty only after a
   * successful HTTP send or a failed retry in run.
   */
  private List<TelemetryData> telemetryData = new ArrayList<>();
  private final TelemetryHttpClient telemetryHttpClient;

  /**
   * Starting at zero makes the first checkChannelForSendingData call always query the publisher.
   */
  private Long lastChannelCheckTime = 0L;
  private boolean channelReady = false;


  public ProcessMessagesTask(final MessageReader messageReader,
                             final MessagePublisher messagePublisher,
                             final String userId,
                             final String telemetryHost,
                             final TelemetryHttpClient telemetryHttpClient, final ProxySettings proxySettings) {

    this.proxySettings = proxySettings;

    this.messagePublisher = messagePublisher;
    this.messageReader = messageReader;
    this.userId = userId;
    this.telemetryHost = telemetryHost;
    this.telemetryHttpClient = telemetryHttpClient;
  }

  @Override
  public void run() {
    // Stays false if the publish loop throws, which makes the finally block retry the pending
    // batch over HTTP.
    var isProcessed = false;
    try {
      publishLogsToGcp();
      isProcessed = true;
    } catch (StatusRuntimeException e) {
      if (nonErrorCodes.contains(e.getStatus().getCode())) {
        log.debug(
                "Exception with status code {} caught while connecting to telemetry backend servers at {}, will retry next cycle",
                e.getStatus().getCode().name(), telemetryHost, e);
      } else {
        log.error(
                "Exception caught while connecting to telemetry backend servers at {}",
                telemetryHost, e);
      }
    } catch (Exception e) {
      log.error("Exception caught while running telemetry background task.", e);
    } finally {
      try {
        // Example: if publishMessages throws UNAVAILABLE, telemetryData still holds that batch, so
        // it is resent here once over HTTP.
        if(InternetConnectionUtil.internetAvailable() && !telemetryData.isEmpty() && !isProcessed) {
          sendTelemetryDataUsingHttpCall();
        }
      } catch (Exception e) {
        log.error("Exception caught while retry of telemetry background task", e);
        log.error("data {}", telemetryData);
        // The failed batch is discarded so the next run does not send it again.
        telemetryData = new ArrayList<>();
      }
    }
  }

  private void publishLogsToGcp() throws HttpCallInitException {
    // When offline, nothing is read, so messages stay with the reader for a later run.
    if (InternetConnectionUtil.internetAvailable()) {
      // Any exception ends the loop; the remaining messages wait for the next run.
      while (messageReader.isNewMessageAvailable()) {
        telemetryData = fetchMessages();
        // Readiness is refreshed before each send, but only if the cached value is more than ten
        // seconds old.
        checkChannelForSendingData();
        if (channelReady) {
          // if Logs is not empty
          if (!telemetryData.isEmpty()) {
            messagePublisher.publishMessages(telemetryData);
          }
        } else {
          // Used when the channel is not ready; an empty batch returns at once.
          sendTelemetryDataUsingHttpCall();
        }
      }
    }
  }

  private void checkChannelForSendingData() {
    // Example: after a check at t, calls up to t + 10000 ms reuse channelReady, and the first call
    // after that queries again.
    if (System.currentTimeMillis() - lastChannelCheckTime > 10000) {
      try {
        channelReady = messagePublisher.isChannelReady();
      } catch (StatusRuntimeException e) {
        if (nonErrorCodes.contains(e.getStatus().getCode())) {
          log.debug(
                  "Exception with status code {} caught while connecting to telemetry backend servers at {}, will retry next cycle",
                  e.getStatus().getCode().name(), telemetryHost, e);
        } else {
          log.error(
                  "Exception caught while connecting to telemetry backend servers at {}",
                  telemetryHost, e);
        }
        // A failed check routes batches over HTTP until the next check.
        channelReady = false;
      } finally {
        // Runs in finally, so even a failed check waits ten seconds before the publisher is
        // queried again.
        lastChannelCheckTime = System.currentTimeMillis();
      }
    }
  }

  private void sendTelemetryDataUsingHttpCall() throws HttpCallInitException {
    if (telemetryData.isEmpty()) {
      return;
    }
    List<TelemetryData> telemetryDataForHttpCall = new ArrayList<>();
    for (TelemetryData entry : telemetryData) {
      // Each message is rebuilt through its builder so the "sent_via_http" label can be added to
      // the copy.
      TelemetryData.Builder modifiedMessageBuilder = entry.toBuilder();
      modifiedMessageBuilder.putLabel("sent_via_http", "true");
      TelemetryData finalData = modifiedMessageBuilder.build();
      telemetryDataForHttpCall.add(finalData);
    }
    // Replaced before the call so that a retry from run resends the labelled copies.
    telemetryData = telemetryDataForHttpCall;
    MessageRequest messageRequest = MessageRequest.newBuilder()
            .addAllData(telemetryData).build();
    try {
      // A false result becomes an HttpCallInitException, and telemetryData keeps the batch.
      if (!telemetryHttpClient.sendTelemetryDataUsingHttpCall(
              messageRequest)) {
        throw new HttpCallInitException("Failed to send logs via HTTP");
      } else {
        // The batch is cleared only after the HTTP send succeeds.
        telemetryData = new ArrayList<>();
      }
    } catch (SocketTimeoutException socketTimeoutException) {
      log.warn("Read Time out during http call for telemetry",
              socketTimeoutException);
      // Timeouts and other IO errors are both rethrown as HttpCallInitException, leaving the batch
      // in place for the caller.
      throw new HttpCallInitException("Failed to send logs via HTTP");
    } catch (IOException e) {
      log.error("error in Http call from telemetry : ", e);
      throw new HttpCallInitException("Failed to send logs via HTTP");
    }
  }

  private List<TelemetryData> fetchMessages() {
    List<TelemetryData> telemetryDataList = new ArrayList<>();

    // Stops early when readMessage returns null, so the list may hold fewer than ten messages or
    // none.
    for (int i = 0; i < BATCH_SIZE; i++) {
      TelemetryData message = this.messageReader.readMessage();
      if (message == null) {
        break;
      }
      TelemetryData.Builder modifiedMessageBuilder = message.toBuilder();
      // A null or empty userId is written as "UNKNOWN".
      modifiedMessageBuilder.putLabel("user_id",
              Strings.isNullOrEmpty(userId) ? "UNKNOWN" : userId);
      telemetryDataList.add(modifiedMessageBuilder.build());
    }
    return telemetryDataList;
  }

  public ProxySettings getProxySettings() {
    return proxySettings;
  }

  /**
   * Affects only batches fetched after the call; messages already read keep their old label.
   */
  public void setUserId(String userId) {
    this.userId = userId;
  }
}
