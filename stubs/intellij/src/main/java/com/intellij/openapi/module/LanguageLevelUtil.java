// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.module;

import com.intellij.pom.java.LanguageLevel;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.intellij.host.Layout;

public class LanguageLevelUtil {
  private static final Pattern POM_LEVEL = Pattern.compile("<maven\\.compiler\\.(?:release|source)>\\s*(?:1\\.)?(\\d+)\\s*<");

  /** The module's language level: the one its pom.xml sets (maven.compiler.release or .source), else that of the running JDK. */
  public static LanguageLevel getEffectiveLanguageLevel(Module module) {
    int feature = Runtime.version().feature();
    try {
      File pom = new File(Layout.base(module), "pom.xml");
      Matcher m = pom.isFile() ? POM_LEVEL.matcher(Files.readString(pom.toPath())) : null;
      if (m != null && m.find()) feature = Integer.parseInt(m.group(1));
    } catch (Exception ignored) { }
    return Layout.languageLevel(feature);
  }
}
