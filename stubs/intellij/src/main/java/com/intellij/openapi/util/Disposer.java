// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** A tree of disposables: disposing a parent disposes its children first (last registered first). */
public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {}

  /**
   * This stub does not check whether the parent is already disposed, so such a child is added but
   * never disposed. IntelliJ's Disposer throws in that case.
   */
  public static synchronized void register(Disposable parent, Disposable child) {
    Disposable old = parents.put(child, parent);
    if (old != null) children.get(old).remove(child);
    children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (!disposed.add(disposable)) return;
      kids = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) children.get(parent).remove(disposable);
    }
    if (kids != null) for (int i = kids.size() - 1; i >= 0; i--) dispose(kids.get(i));
    disposable.dispose();
  }
}
