// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static final Application APP = new Application();

  public static Application getApplication() { return APP; }
}
