// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.core.revisions;

public abstract class Revision {
  public abstract long getChangeSetId();

  public abstract long getTimestamp();
}
