// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.pom.java;

import com.intellij.util.lang.JavaVersion;

/**
 * Unlike IntelliJ, this stub has no preview levels.
 */
public enum LanguageLevel {
  JDK_1_3(3), JDK_1_4(4), JDK_1_5(5), JDK_1_6(6), JDK_1_7(7), JDK_1_8(8), JDK_1_9(9), JDK_10(10), JDK_11(11), JDK_12(12),
  JDK_13(13), JDK_14(14), JDK_15(15), JDK_16(16), JDK_17(17), JDK_18(18), JDK_19(19), JDK_20(20), JDK_21(21), JDK_22(22),
  JDK_23(23), JDK_24(24), JDK_25(25);

  private final int feature;

  LanguageLevel(int feature) { this.feature = feature; }

  public boolean isAtLeast(LanguageLevel level) { return feature >= level.feature; }

  public boolean isLessThan(LanguageLevel level) { return feature < level.feature; }

  public JavaVersion toJavaVersion() { return JavaVersion.compose(feature); }
}
