// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.swing.SwingUtilities;
import standin.intellij.host.Services;

/** The application: EDT dispatch, in-place read/write actions, one pooled executor, app bus and services. */
public class Application implements Disposable {
  private final MessageBus bus = new MessageBus(null);
  private final Services services = new Services(null);
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "ApplicationImpl pooled thread");
    t.setDaemon(true);
    return t;
  });

  Application() {}

  public <T> T getService(Class<T> serviceClass) { return services.get(serviceClass); }

  public MessageBus getMessageBus() { return bus; }

  public boolean isHeadlessEnvironment() { return GraphicsEnvironment.isHeadless(); }

  /**
   * Always false here; IntelliJ returns true when its test framework runs the code.
   */
  public boolean isUnitTestMode() { return false; }

  public boolean isDispatchThread() { return SwingUtilities.isEventDispatchThread(); }

  public void invokeLater(Runnable runnable) { SwingUtilities.invokeLater(runnable); }

  /**
   * The modality state is ignored here; IntelliJ holds the runnable back until that modality
   * allows it.
   */
  public void invokeLater(Runnable runnable, ModalityState state) { SwingUtilities.invokeLater(runnable); }

  public void invokeAndWait(Runnable runnable, ModalityState state) { invokeAndWait(runnable); }

  public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) { runnable.run(); return; }
    try {
      SwingUtilities.invokeAndWait(runnable);
    } catch (InvocationTargetException e) {
      Throwable c = e.getCause();
      if (c instanceof RuntimeException) throw (RuntimeException) c;
      if (c instanceof Error) throw (Error) c;
      throw new RuntimeException(c);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
  }

  /**
   * These run in place with no lock taken, unlike IntelliJ's read and write actions.
   */
  public void runReadAction(Runnable action) { action.run(); }

  public <T> T runReadAction(Computable<T> computation) { return computation.compute(); }

  public void runWriteAction(Runnable action) { action.run(); }

  public <T> T runWriteAction(Computable<T> computation) { return computation.compute(); }

  public Future<?> executeOnPooledThread(Runnable action) { return pool.submit(action); }

  @Override public void dispose() { bus.dispose(); pool.shutdownNow(); }
}
