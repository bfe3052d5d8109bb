// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A "com.intellij.fileEditorProvider" extension: FileEditorManager asks accept() and then createEditor(). */
public interface DefaultPlatformFileEditorProvider {
  boolean accept(Project project, VirtualFile file);
  FileEditor createEditor(Project project, VirtualFile file);
  String getEditorTypeId();
  FileEditorPolicy getPolicy();
}
