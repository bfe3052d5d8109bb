// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.lang;

/**
 * Holds only the feature number; the platform class also compares minor, update and build parts.
 */
public final class JavaVersion implements Comparable<JavaVersion> {
  public final int feature;

  private JavaVersion(int feature) { this.feature = feature; }

  public static JavaVersion compose(int feature) { return new JavaVersion(feature); }

  @Override public int compareTo(JavaVersion o) { return Integer.compare(feature, o.feature); }

  @Override public boolean equals(Object o) { return o instanceof JavaVersion && ((JavaVersion) o).feature == feature; }

  @Override public int hashCode() { return feature; }

  @Override public String toString() { return feature <= 8 ? "1." + feature : String.valueOf(feature); }
}
