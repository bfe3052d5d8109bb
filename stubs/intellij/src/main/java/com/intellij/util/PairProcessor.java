// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
