// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import java.awt.BorderLayout;
import java.awt.LayoutManager;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** The panel the UI DSL builds (and a plain panel elsewhere). */
public class DialogPanel extends JPanel {
  public DialogPanel() { this(new BorderLayout()); }

  public DialogPanel(LayoutManager layout) { super(layout); }

  /** The stand-in's components carry no validators; nothing to register under the parent. */
  public void registerValidators(Disposable parentDisposable) {}

  public DialogPanel withBorder(Border border) { setBorder(border); return this; }
}
