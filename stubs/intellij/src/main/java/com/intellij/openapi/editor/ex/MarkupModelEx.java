// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.MarkupModel;

public interface MarkupModelEx extends MarkupModel {
}
