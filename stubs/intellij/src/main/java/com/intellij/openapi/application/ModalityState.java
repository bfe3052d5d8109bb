// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.application;

import java.awt.Component;

/** Modality is not tracked: every state dispatches to the EDT in order. */
public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private ModalityState() {}

  public static ModalityState stateForComponent(Component component) { return NON_MODAL; }
  public static ModalityState defaultModalityState() { return NON_MODAL; }
  public static ModalityState any() { return NON_MODAL; }
}
