// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration.ui.models;

import com.intellij.history.core.LocalHistoryFacade;
import com.intellij.history.core.revisions.Revision;
import com.intellij.history.integration.IdeaGateway;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairProcessor;
import java.util.List;
import java.util.Map;

/** The history of one file (its current text is recorded first). */
public class EntireFileHistoryDialogModel extends FileHistoryDialogModel {
  private final LocalHistoryFacade facade;
  private final VirtualFile file;

  /**
   * The project and gateway arguments are ignored in this stub, unlike the platform model, which
   * keeps both.
   */
  public EntireFileHistoryDialogModel(Project project, IdeaGateway gateway, LocalHistoryFacade facade, VirtualFile file) {
    this.facade = facade; this.file = file;
    facade.record(file);
  }

  @Override public List<Revision> getRevisions() { return facade.revisions(file).stream().map(Map.Entry::getKey).toList(); }

  @Override public void processContents(PairProcessor<Revision, String> processor) {
    for (Map.Entry<Revision, String> e : facade.revisions(file)) if (!processor.process(e.getKey(), e.getValue())) return;
  }

  @Override public FileDifferenceModel getDifferenceModel() {
    return new FileDifferenceModel() {
      @Override public String getTitle() { return file.getPath(); }
    };
  }
}
