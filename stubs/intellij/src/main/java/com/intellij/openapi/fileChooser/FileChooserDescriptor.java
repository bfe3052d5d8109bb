// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseMultiple;
  private String title;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
    // Jar flags only allow picking files, and chooseJarContents is ignored, so jars can't be
    // opened and browsed.
    this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
    this.chooseFolders = chooseFolders;
    this.chooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() { return chooseFiles; }
  public boolean isChooseFolders() { return chooseFolders; }
  public boolean isChooseMultiple() { return chooseMultiple; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
}
