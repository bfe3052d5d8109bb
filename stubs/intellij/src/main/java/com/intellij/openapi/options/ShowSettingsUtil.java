// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import standin.intellij.host.HostWindow;

/** A modal settings dialog: reset() on open, OK = apply() and close, Apply, Cancel; disposeUIResources() on close. */
public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return INSTANCE; }

  public boolean editConfigurable(Project project, Configurable configurable) {
    boolean[] ok = {false};
    ApplicationManager.getApplication().invokeAndWait(() -> ok[0] = show(configurable));
    return ok[0];
  }

  private static boolean show(Configurable c) {
    JComponent content = c.createComponent();
    c.reset();
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println("[settings] " + c.getDisplayName() + ": not shown (headless)");
      c.disposeUIResources();
      return false;
    }
    boolean[] ok = {false};
    JDialog d = new JDialog(HostWindow.frame(), c.getDisplayName(), true);
    JButton okButton = new JButton("OK"), apply = new JButton("Apply"), cancel = new JButton("Cancel");
    // isModified() is never asked in this stub, so OK and Apply always call apply(), while
    // IntelliJ applies and enables Apply only when the configurable reports a change.
    okButton.addActionListener(e -> { c.apply(); ok[0] = true; d.dispose(); });
    apply.addActionListener(e -> c.apply());
    cancel.addActionListener(e -> d.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton); buttons.add(cancel); buttons.add(apply);
    d.getContentPane().add(content != null ? content : new JPanel(), BorderLayout.CENTER);
    d.getContentPane().add(buttons, BorderLayout.SOUTH);
    d.getRootPane().setDefaultButton(okButton);
    d.addWindowListener(new WindowAdapter() {
      @Override public void windowClosed(WindowEvent e) { c.disposeUIResources(); }
    });
    d.pack();
    d.setLocationRelativeTo(HostWindow.frame());
    d.setVisible(true);
    return ok[0];
  }
}
