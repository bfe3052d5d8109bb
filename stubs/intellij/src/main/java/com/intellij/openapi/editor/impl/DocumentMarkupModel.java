// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import standin.intellij.files.DocumentImpl;

public final class DocumentMarkupModel {
  private DocumentMarkupModel() {}

  public static MarkupModel forDocument(Document document, Project project, boolean create) {
    return document instanceof DocumentImpl d ? d.markup(create) : null;
  }
}
