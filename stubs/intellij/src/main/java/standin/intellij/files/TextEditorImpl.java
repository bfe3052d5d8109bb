// Stand-in for the IntelliJ Platform (not available here): internals of the files/editors part.
package standin.intellij.files;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

/** The plain text editor of a file; its document is saved when the editor loses focus and when it closes. */
public final class TextEditorImpl extends UserDataHolderBase implements FileEditor {
  private final VirtualFile file;
  private final EditorImpl editor;

  public TextEditorImpl(Project project, VirtualFile file, Document document) {
    this.file = file;
    editor = new EditorImpl(document, project, false);
    editor.text.addFocusListener(new FocusAdapter() {
      @Override public void focusLost(FocusEvent e) { Docs.save(document); }
    });
  }

  public EditorEx getEditor() { return editor; }

  @Override public JComponent getComponent() { return editor.getComponent(); }
  @Override public JComponent getPreferredFocusedComponent() { return editor.text; }
  @Override public String getName() { return "Text"; }
  /**
   * The state is ignored here. The platform's text editor restores caret and scroll position from
   * it.
   */
  @Override public void setState(FileEditorState state) {}
  @Override public boolean isModified() { return Docs.modified(editor.getDocument()); }
  @Override public boolean isValid() { return file.isValid(); }
  /**
   * Listeners are not kept in this stub, so none is ever notified, unlike in the platform.
   */
  @Override public void addPropertyChangeListener(PropertyChangeListener listener) {}
  @Override public void removePropertyChangeListener(PropertyChangeListener listener) {}
  /**
   * This stub gives null, while the platform's text editor gives a location at its caret.
   */
  @Override public FileEditorLocation getCurrentLocation() { return null; }
  @Override public VirtualFile getFile() { return file; }

  @Override public void dispose() {
    Docs.save(editor.getDocument());
    editor.release();
  }
}
