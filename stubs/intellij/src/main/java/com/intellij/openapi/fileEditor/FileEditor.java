// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();
  JComponent getPreferredFocusedComponent();
  String getName();
  void setState(FileEditorState state);
  boolean isModified();
  boolean isValid();
  void addPropertyChangeListener(PropertyChangeListener listener);
  void removePropertyChangeListener(PropertyChangeListener listener);
  FileEditorLocation getCurrentLocation();
  VirtualFile getFile();
}
