// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

import java.net.URI;

public final class Urls {
  private Urls() {}

  /** An already encoded URL; it must parse as a URI. */
  public static Url newFromEncoded(String url) {
    String s = URI.create(url).toString();
    return new Url() {
      @Override public String toExternalForm() { return s; }
      @Override public String toString() { return s; }
    };
  }
}
