// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Runs code on the Swing event thread and waits for it (in place when already there). */
public final class Edt {
  private Edt() {}

  public static void run(Runnable r) { get(() -> { r.run(); return null; }); }

  public static <T> T get(Supplier<T> s) {
    if (EventQueue.isDispatchThread()) return s.get();
    AtomicReference<T> out = new AtomicReference<>();
    try { EventQueue.invokeAndWait(() -> out.set(s.get())); }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException re) throw re;
      if (e.getCause() instanceof Error er) throw er;
      throw new RuntimeException(e.getCause());
    }
    return out.get();
  }
}
