// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.pom.java.LanguageLevel;
import standin.intellij.host.Layout;

public class LanguageLevelUtil {
  /** The module's language level is that of the running JDK. */
  public static LanguageLevel getEffectiveLanguageLevel(Module module) { return Layout.languageLevel(Runtime.version().feature()); }
}
