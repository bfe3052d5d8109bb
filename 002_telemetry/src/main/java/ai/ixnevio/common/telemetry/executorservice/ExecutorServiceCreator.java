package ai.ixnevio.common.telemetry.executorservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor that telemetry callbacks share; its daemon threads never keep the JVM alive.
 */
public final class ExecutorServiceCreator {

  private static ExecutorService executorService;

  private ExecutorServiceCreator() {
  }

  public static synchronized ExecutorService getExecutorService() {
    if (executorService == null) {
      executorService = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "telemetry-executor");
        thread.setDaemon(true);
        return thread;
      });
    }
    return executorService;
  }
}
