// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide;

import com.intellij.DynamicBundle;

public final class IdeBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle("messages.IdeBundle");

  private IdeBundle() {}

  public static String message(String key, Object... params) { return BUNDLE.getMessage(key, params); }
}
