// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
