// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration.ui.models;

import com.intellij.history.core.revisions.Revision;
import com.intellij.util.PairProcessor;

public abstract class FileHistoryDialogModel extends HistoryDialogModel {
  public abstract FileDifferenceModel getDifferenceModel();

  /** Calls the processor with each revision (newest first) and its text, until it returns false. */
  public abstract void processContents(PairProcessor<Revision, String> processor);
}
