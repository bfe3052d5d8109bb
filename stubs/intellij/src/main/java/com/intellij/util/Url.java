// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util;

public interface Url {
  String toExternalForm();
}
