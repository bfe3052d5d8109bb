// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A text field with a "..." button that opens a file chooser and writes the chosen path into the field. */
public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField textField = new JTextField();
  private final JButton button = new JButton("...");

  public TextFieldWithBrowseButton() {
    super(new BorderLayout(2, 0));
    add(textField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public String getText() { return textField.getText(); }

  public void setText(String text) { textField.setText(text); }

  @Override public void setEnabled(boolean enabled) { super.setEnabled(enabled); textField.setEnabled(enabled); button.setEnabled(enabled); }

  /**
   * The project is ignored, and of the descriptor only its folder and file flags and its title are
   * read, for a plain Swing chooser. The IntelliJ version opens its own file chooser and applies
   * the whole descriptor.
   */
  public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor) {
    button.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser();
      boolean folders = descriptor.isChooseFolders(), files = descriptor.isChooseFiles();
      chooser.setFileSelectionMode(folders && files ? JFileChooser.FILES_AND_DIRECTORIES : folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      String t = title != null ? title : descriptor.getTitle();
      if (t != null) chooser.setDialogTitle(t);
      if (description != null && !description.isEmpty()) chooser.setApproveButtonToolTipText(description);
      File current = new File(getText());
      if (current.exists()) chooser.setCurrentDirectory(current.isDirectory() ? current : current.getParentFile());
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        setText(chooser.getSelectedFile().getAbsolutePath().replace(File.separatorChar, '/'));
    });
  }
}
