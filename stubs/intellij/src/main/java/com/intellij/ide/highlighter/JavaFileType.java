// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.highlighter;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import javax.swing.Icon;

public final class JavaFileType implements FileType {
  public static final String DEFAULT_EXTENSION = "java";
  public static final JavaFileType INSTANCE = new JavaFileType();

  private JavaFileType() {}

  public Language getLanguage() { return Language.findLanguageByID("JAVA"); }
  @Override public String getName() { return "JAVA"; }
  @Override public String getDescription() { return "Java"; }
  @Override public String getDefaultExtension() { return DEFAULT_EXTENSION; }
  /**
   * Null in this stub, unlike the platform, which gives the Java file icon.
   */
  @Override public Icon getIcon() { return null; }
  @Override public boolean isBinary() { return false; }
}
