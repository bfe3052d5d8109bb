// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
