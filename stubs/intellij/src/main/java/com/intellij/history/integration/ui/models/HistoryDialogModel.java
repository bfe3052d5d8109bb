// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration.ui.models;

import com.intellij.history.core.revisions.Revision;
import java.util.List;

public abstract class HistoryDialogModel {
  /** The revisions, newest first. */
  public abstract List<Revision> getRevisions();
}
