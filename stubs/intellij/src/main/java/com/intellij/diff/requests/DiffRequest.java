// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff.requests;

public abstract class DiffRequest {
  public abstract String getTitle();
}
