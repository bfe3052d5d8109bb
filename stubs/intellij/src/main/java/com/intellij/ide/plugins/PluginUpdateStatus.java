// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.plugins;

/**
 * Only Update and CheckFailed exist here; the platform class also has LatestVersionInstalled.
 */
public abstract class PluginUpdateStatus {
  private PluginUpdateStatus() {}

  public static final class Update extends PluginUpdateStatus {
    private final IdeaPluginDescriptor descriptor;

    public Update(IdeaPluginDescriptor descriptor) { this.descriptor = descriptor; }

    public IdeaPluginDescriptor getPluginDescriptor() { return descriptor; }
  }

  public static final class CheckFailed extends PluginUpdateStatus {
    private final String message;
    private final String detail;

    public CheckFailed(String message, String detail) { this.message = message; this.detail = detail; }

    public String getMessage() { return message; }
    public String getDetail() { return detail; }
  }
}
