// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.diff.DiffRequestPanel;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** The two texts of a diff request side by side, each in an editor under its title. */
public final class DiffPanel implements DiffRequestPanel, Disposable {
  private final Project project;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final List<Editor> editors = new ArrayList<>();

  public DiffPanel(Project project) { this.project = project; }

  public List<Editor> editors() { return editors; }

  @Override public void setRequest(DiffRequest request) {
    dispose();
    panel.removeAll();
    // Each side is a plain Java editor with no change highlighting between them, unlike the
    // platform diff viewers. The left side is always read-only, the right side is editable only
    // for a writable DocContent, and any request that is not a content request leaves the panel
    // empty.
    if (request instanceof ContentDiffRequest r) {
      JComponent[] sides = new JComponent[2];
      for (int i = 0; i < 2 && i < r.getContents().size(); i++) {
        DiffContent c = r.getContents().get(i);
        JPanel side = new JPanel(new BorderLayout());
        side.add(new JLabel(r.getContentTitles().get(i)), BorderLayout.NORTH);
        if (c instanceof DocumentContent d && d.getDocument() != null) {
          Editor e = EditorFactory.getInstance().createEditor(d.getDocument(), project, JavaFileType.INSTANCE, i == 0 || !(d instanceof DocContent dc && dc.writable));
          editors.add(e);
          side.add(e.getComponent(), BorderLayout.CENTER);
        }
        sides[i] = side;
      }
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sides[0], sides[1]);
      split.setResizeWeight(0.5);
      panel.add(new JLabel(r.getTitle()), BorderLayout.NORTH);
      panel.add(split, BorderLayout.CENTER);
    }
    panel.revalidate();
    panel.repaint();
  }

  @Override public JComponent getComponent() { return panel; }

  @Override public JComponent getPreferredFocusedComponent() { return editors.isEmpty() ? null : editors.get(editors.size() - 1).getComponent(); }

  @Override public void dispose() {
    for (Editor e : editors) EditorFactory.getInstance().releaseEditor(e);
    editors.clear();
  }
}
