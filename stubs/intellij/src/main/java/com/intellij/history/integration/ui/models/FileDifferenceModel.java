// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration.ui.models;

public abstract class FileDifferenceModel {
  public abstract String getTitle();
}
