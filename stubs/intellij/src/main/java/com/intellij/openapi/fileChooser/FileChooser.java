// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.GraphicsEnvironment;
import java.io.File;
import javax.swing.JFileChooser;

/** A modal JFileChooser following the descriptor. */
public class FileChooser {
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    if (GraphicsEnvironment.isHeadless()) return null;
    JFileChooser c = new JFileChooser(toSelect != null ? new File(toSelect.getPath()) : project != null ? new File(project.getBasePath()) : null);
    if (descriptor.getTitle() != null) c.setDialogTitle(descriptor.getTitle());
    c.setFileSelectionMode(descriptor.isChooseFolders() ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    // The dialog opens with no parent window, while IntelliJ parents its chooser to the project's
    // frame.
    if (c.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(c.getSelectedFile());
  }
}
