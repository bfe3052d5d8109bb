// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration.ui.views;

import com.intellij.history.core.revisions.Revision;
import com.intellij.history.integration.ui.models.HistoryDialogModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** The revisions of a history model as a list (date and time of each); selecting rows tells the listener. */
public class RevisionsList {
  private final DefaultListModel<String> rows = new DefaultListModel<>();
  private final JList<String> list = new JList<>(rows);
  private final JScrollPane pane = new JScrollPane(list);
  private List<Revision> all = new ArrayList<>();
  private Set<Long> filter;

  public RevisionsList(SelectionListener listener) {
    list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    list.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting() && list.getMinSelectionIndex() >= 0) listener.revisionsSelected(list.getMinSelectionIndex(), list.getMaxSelectionIndex());
    });
  }

  public JComponent getComponent() { return pane; }

  public void updateData(HistoryDialogModel model) { all = model.getRevisions(); refresh(); }

  /** Shows only the revisions with those change-set ids (null: all). */
  public void setFilteredRevisions(Set<Long> ids) { filter = ids; refresh(); }

  private void refresh() {
    rows.clear();
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    for (Revision r : all) if (filter == null || filter.contains(r.getChangeSetId())) rows.addElement(f.format(new Date(r.getTimestamp())));
  }

  public interface SelectionListener {
    void revisionsSelected(int first, int last);
  }
}
