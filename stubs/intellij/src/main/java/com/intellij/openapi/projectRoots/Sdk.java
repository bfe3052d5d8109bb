// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();
  String getHomePath();
  String getVersionString();
}
