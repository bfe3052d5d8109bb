// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.projectRoots;

import com.intellij.pom.java.LanguageLevel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.intellij.host.Layout;

public enum JavaSdkVersion {
  JDK_1_8(8), JDK_9(9), JDK_10(10), JDK_11(11), JDK_12(12), JDK_13(13), JDK_14(14), JDK_15(15), JDK_16(16), JDK_17(17),
  JDK_18(18), JDK_19(19), JDK_20(20), JDK_21(21), JDK_22(22), JDK_23(23), JDK_24(24), JDK_25(25);

  private final int feature;

  JavaSdkVersion(int feature) { this.feature = feature; }

  public LanguageLevel getMaxLanguageLevel() { return Layout.languageLevel(feature); }

  /** The version of a string such as 'java version "17.0.9"' or "1.8.0_392"; null if not recognised. */
  public static JavaSdkVersion fromVersionString(String versionString) {
    if (versionString == null) return null;
    Matcher m = Pattern.compile("(\\d+)(?:\\.(\\d+))?").matcher(versionString);
    if (!m.find()) return null;
    int f = Integer.parseInt(m.group(1));
    if (f == 1 && m.group(2) != null) f = Integer.parseInt(m.group(2));
    for (JavaSdkVersion v : values()) if (v.feature == f) return v;
    return null;
  }
}
