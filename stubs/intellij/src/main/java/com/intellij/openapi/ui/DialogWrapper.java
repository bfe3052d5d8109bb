// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog: north, center and south panels from the create* methods (south: the buttons of createActions()).
 * Modal unless setModal(false). Under a headless AWT nothing is shown and show() ends as cancelled.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private static final Logger LOG = LoggerFactory.getLogger(DialogWrapper.class);

  protected final Disposable myDisposable = () -> {};
  private final JDialog dialog;
  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private String title = "";
  private boolean modal = true;
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean disposed;
  private Action myOKAction;
  private Action myCancelAction;

  protected DialogWrapper(boolean canBeParent) { this(null, canBeParent, false); }

  protected DialogWrapper(Project project) { this(project, true, false); }

  protected DialogWrapper(Project project, boolean canBeParent) { this(project, canBeParent, false); }

  /**
   * project, canBeParent and applicationModalIfPossible are all ignored in this stub: the owner is
   * whichever window has keyboard focus, and the dialog starts application-modal. The IntelliJ
   * DialogWrapper uses the project to find its parent window.
   */
  protected DialogWrapper(Project project, boolean canBeParent, boolean applicationModalIfPossible) {
    createDefaultActions();
    if (GraphicsEnvironment.isHeadless()) { dialog = null; return; }
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    dialog = new JDialog(owner);
    dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
    });
    dialog.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /** An action of the dialog's button row; runs doAction on click. */
  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) { super(name); }

    @Override public void actionPerformed(ActionEvent e) { doAction(e); }

    protected abstract void doAction(ActionEvent e);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() { return null; }

  protected JComponent createSouthPanel() {
    List<JButton> buttons = new ArrayList<>();
    for (Action a : createActions()) {
      JButton b = new JButton(a);
      if (a == myOKAction && dialog != null) dialog.getRootPane().setDefaultButton(b);
      buttons.add(b);
    }
    return createButtonsPanel(buttons);
  }

  protected JPanel createButtonsPanel(List<JButton> buttons) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    for (JButton b : buttons) panel.add(b);
    return panel;
  }

  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  protected void createDefaultActions() {
    myOKAction = new DialogWrapperAction("OK") { @Override protected void doAction(ActionEvent e) { doOKAction(); } };
    myCancelAction = new DialogWrapperAction("Cancel") { @Override protected void doAction(ActionEvent e) { doCancelAction(); } };
  }

  protected Action getOKAction() { return myOKAction; }

  protected Action getCancelAction() { return myCancelAction; }

  /** Builds the dialog's content from the create* methods (also when headless, for their side effects). */
  protected void init() {
    JPanel root = new JPanel(new BorderLayout(0, 8));
    root.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
    JComponent north = createNorthPanel();
    if (north != null) root.add(north, BorderLayout.NORTH);
    contentPanel.removeAll();
    JComponent center = createCenterPanel();
    if (center != null) contentPanel.add(center, BorderLayout.CENTER);
    root.add(contentPanel, BorderLayout.CENTER);
    JComponent south = createSouthPanel();
    if (south != null) root.add(south, BorderLayout.SOUTH);
    if (dialog != null) {
      dialog.setContentPane(root);
      dialog.pack();
    }
  }

  /** The panel holding the center panel. */
  public JPanel getContentPanel() { return contentPanel; }

  public Window getWindow() { return dialog; }

  public String getTitle() { return title; }

  public void setTitle(String title) {
    this.title = title == null ? "" : title;
    if (dialog != null) dialog.setTitle(this.title);
  }

  public boolean isModal() { return modal; }

  public void setModal(boolean modal) {
    this.modal = modal;
    if (dialog != null) dialog.setModalityType(modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
  }

  public int getExitCode() { return exitCode; }

  public boolean isOK() { return exitCode == OK_EXIT_CODE; }

  public void repaint() { if (dialog != null) dialog.repaint(); }

  /** Shows the dialog; a modal one returns when it is closed. */
  public void show() {
    if (dialog == null) {
      LOG.info("Headless: dialog '{}' not shown, ends as cancelled", title);
      exitCode = CANCEL_EXIT_CODE;
      dispose();
      return;
    }
    if (disposed) { LOG.warn("Dialog '{}' is already closed; not shown again", title); return; }
    dialog.pack();
    // No smaller than its content's minimum size.
    Dimension min = dialog.getMinimumSize();
    dialog.setSize(Math.max(dialog.getWidth(), min.width), Math.max(dialog.getHeight(), min.height));
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
  }

  /** Shows the dialog and tells whether it was closed with OK. */
  public boolean showAndGet() {
    show();
    return isOK();
  }

  protected void doOKAction() { if (getOKAction().isEnabled()) close(OK_EXIT_CODE); }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  /** Closes the dialog as cancelled. */
  public void close() { close(CANCEL_EXIT_CODE); }

  public final void close(int exitCode) {
    if (disposed) return;
    this.exitCode = exitCode;
    if (dialog != null) { dialog.setVisible(false); dialog.dispose(); }
    dispose();
  }

  private void dispose() {
    if (disposed) return;
    disposed = true;
    Disposer.dispose(myDisposable);
  }
}
