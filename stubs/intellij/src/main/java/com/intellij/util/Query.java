// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

import java.util.Collection;
import java.util.Iterator;

/** A search result; owners implement findAll(). */
public interface Query<T> extends Iterable<T> {
  Collection<T> findAll();

  default T findFirst() {
    Iterator<T> i = iterator();
    return i.hasNext() ? i.next() : null;
  }

  default Query<T> allowParallelProcessing() { return this; }

  @Override default Iterator<T> iterator() { return findAll().iterator(); }
}
