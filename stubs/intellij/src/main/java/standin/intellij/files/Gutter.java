// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import standin.intellij.host.Host;

/** The editor's gutter: line numbers and the icons of highlighters' gutter renderers; a click runs or pops up their actions. */
final class Gutter extends JComponent {
  private static final int ICONS = 18;
  private final EditorImpl editor;

  Gutter(EditorImpl editor) {
    this.editor = editor;
    setFont(editor.text.getFont());
    editor.document.swing().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { changed(); }
      @Override public void removeUpdate(DocumentEvent e) { changed(); }
      @Override public void changedUpdate(DocumentEvent e) {}
    });
    addMouseListener(new MouseAdapter() {
      @Override public void mouseClicked(MouseEvent e) { click(e); }
    });
  }

  private void changed() { SwingUtilities.invokeLater(() -> { revalidate(); repaint(); }); }

  private boolean iconsShown() { return editor.isLineMarkerAreaShown() && editor.isGutterIconsShown(); }

  @Override public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int digits = String.valueOf(Math.max(99, editor.document.getLineCount())).length();
    return new Dimension(fm.charWidth('0') * digits + 10 + (iconsShown() ? ICONS : 0), editor.text.getPreferredSize().height);
  }

  @Override protected void paintComponent(Graphics g) {
    Rectangle clip = g.getClipBounds();
    g.setColor(editor.text.getBackground().darker().equals(Color.BLACK) ? Color.DARK_GRAY : new Color(0xF2F2F2));
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
    FontMetrics fm = g.getFontMetrics(getFont());
    int h = editor.lineHeight(), top = editor.text.getInsets().top, numbersRight = getWidth() - 5 - (iconsShown() ? ICONS : 0);
    int first = Math.max(0, (clip.y - top) / h), last = Math.min(editor.document.getLineCount() - 1, (clip.y + clip.height - top) / h);
    g.setColor(Color.GRAY);
    for (int line = first; line <= last; line++) {
      String n = String.valueOf(line + 1);
      g.drawString(n, numbersRight - fm.stringWidth(n), top + line * h + fm.getAscent());
    }
    if (!iconsShown()) return;
    for (HighlighterImpl hl : editor.highlighters()) {
      GutterIconRenderer r = hl.getGutterIconRenderer();
      Icon icon = r == null ? null : r.getIcon();
      if (icon == null) continue;
      int line = editor.document.getLineNumber(hl.getStartOffset());
      // Each icon is drawn in one shared column, so the icons of several highlighters on the same
      // line overlap here. The platform lays them side by side, and a click here acts only on the
      // first highlighter found on that line.
      icon.paintIcon(this, g, getWidth() - ICONS + (ICONS - icon.getIconWidth()) / 2, top + line * h + (h - icon.getIconHeight()) / 2);
    }
  }

  private void click(MouseEvent e) {
    if (!iconsShown() || e.getX() < getWidth() - ICONS) return;
    int line = (e.getY() - editor.text.getInsets().top) / editor.lineHeight();
    for (HighlighterImpl hl : editor.highlighters()) {
      GutterIconRenderer r = hl.getGutterIconRenderer();
      if (r == null || editor.document.getLineNumber(hl.getStartOffset()) != line) continue;
      if (r.getClickAction() != null) {
        Host.perform(r.getClickAction(), Host.event(editor.project, Map.of("editor", editor, "caret", editor), "EditorGutter"));
      } else if (r.getPopupMenuActions() != null) {
        Host.popup(r.getPopupMenuActions(), this, e.getX(), e.getY());
      }
      return;
    }
  }

}
