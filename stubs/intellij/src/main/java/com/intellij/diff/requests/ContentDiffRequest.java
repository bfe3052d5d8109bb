// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import java.util.List;

public abstract class ContentDiffRequest extends DiffRequest {
  public abstract List<DiffContent> getContents();

  public abstract List<String> getContentTitles();
}
