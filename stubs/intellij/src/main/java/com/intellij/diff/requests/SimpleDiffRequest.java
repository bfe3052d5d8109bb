// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import java.util.Arrays;
import java.util.List;

/** Two contents, left and right, with their titles. */
public class SimpleDiffRequest extends ContentDiffRequest {
  private final String title;
  private final List<DiffContent> contents;
  private final List<String> titles;

  public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
    this.title = title; this.contents = Arrays.asList(content1, content2); this.titles = Arrays.asList(title1, title2);
  }

  @Override public String getTitle() { return title; }
  @Override public List<DiffContent> getContents() { return contents; }
  @Override public List<String> getContentTitles() { return titles; }
}
