// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

/** Runs requests after a delay, on the EDT or a pooled thread; pending requests are dropped when the parent is disposed. */
public class Alarm implements Disposable {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "Alarm pool");
    t.setDaemon(true);
    return t;
  });
  private final ThreadToUse thread;
  private final List<ScheduledFuture<?>> pending = new ArrayList<>();
  private boolean disposed;

  public Alarm(ThreadToUse thread, Disposable parent) {
    this.thread = thread;
    if (parent != null) Disposer.register(parent, this);
  }

  public synchronized void addRequest(Runnable request, int delayMillis) {
    if (disposed) return;
    ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
    Runnable run = () -> {
      synchronized (this) { if (!pending.remove(self[0])) return; }
      request.run();
    };
    self[0] = TIMER.schedule(() -> {
      if (thread == ThreadToUse.SWING_THREAD) SwingUtilities.invokeLater(run); else run.run();
    }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    pending.add(self[0]);
  }

  public synchronized int cancelAllRequests() {
    int n = pending.size();
    for (ScheduledFuture<?> f : pending) f.cancel(false);
    pending.clear();
    return n;
  }

  @Override public synchronized void dispose() {
    disposed = true;
    cancelAllRequests();
  }
}
