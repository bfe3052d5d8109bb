// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import org.slf4j.LoggerFactory;

/** A top-level JFrame around one component; closing the frame (by the user or by close()) disposes the wrapper. */
public class FrameWrapper implements Disposable {
  private final JFrame frame;
  private JComponent component;
  private JComponent preferredFocus;
  private String title = "";
  private boolean disposed;

  /**
   * dimensionKey is ignored here, so the frame's size and place are never remembered between
   * openings. The IntelliJ FrameWrapper uses that key to store and restore them.
   */
  public FrameWrapper(Project project, String dimensionKey) {
    if (GraphicsEnvironment.isHeadless()) { frame = null; return; }
    frame = new JFrame();
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { close(); }
    });
  }

  public Window getFrame() { return frame; }

  public JComponent getComponent() { return component; }

  public void setComponent(JComponent component) {
    this.component = component;
    if (frame == null) return;
    frame.getContentPane().removeAll();
    if (component != null) frame.getContentPane().add(component, BorderLayout.CENTER);
    frame.getContentPane().revalidate();
  }

  public void setPreferredFocusedComponent(JComponent component) { this.preferredFocus = component; }

  public String getTitle() { return title; }

  public void setTitle(String title) {
    this.title = title == null ? "" : title;
    if (frame != null) frame.setTitle(this.title);
  }

  public void show() {
    if (disposed) return;
    if (frame == null) { LoggerFactory.getLogger(FrameWrapper.class).info("Headless: frame '{}' not shown", title); return; }
    frame.pack();
    Dimension d = frame.getSize();
    frame.setSize(Math.max(d.width, 800), Math.max(d.height, 600));
    frame.setLocationRelativeTo(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
    frame.setVisible(true);
    if (preferredFocus != null) preferredFocus.requestFocusInWindow();
  }

  public void close() { dispose(); }

  /** Closes the frame and disposes what was registered under this wrapper. */
  @Override public void dispose() {
    if (disposed) return;
    disposed = true;
    if (frame != null) { frame.setVisible(false); frame.dispose(); }
    Disposer.dispose(this);
  }
}
