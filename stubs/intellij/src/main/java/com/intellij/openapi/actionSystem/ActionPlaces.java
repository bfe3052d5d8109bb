// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String EDITOR_GUTTER_POPUP = "EditorGutterPopup";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String MAIN_MENU = "MainMenu";
  public static final String UNKNOWN = "unknown";
}
