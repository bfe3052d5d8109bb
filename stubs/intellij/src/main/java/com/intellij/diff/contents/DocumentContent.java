// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;

public interface DocumentContent extends DiffContent {
  Document getDocument();
}
