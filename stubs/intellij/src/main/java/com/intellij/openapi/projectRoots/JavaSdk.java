// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.projectRoots;

public class JavaSdk {
  private static final JavaSdk INSTANCE = new JavaSdk();

  public static JavaSdk getInstance() { return INSTANCE; }

  public JavaSdkVersion getVersion(Sdk sdk) { return sdk == null ? null : JavaSdkVersion.fromVersionString(sdk.getVersionString()); }
}
