// Stand-in internal: the JBPopup of JBPopupFactory.createComponentPopupBuilder - a borderless JWindow over the owner.
package standin.intellij.ui;

import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.MouseChecker;
import com.intellij.ui.JBColor;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import org.slf4j.LoggerFactory;

public final class WindowPopup implements JBPopup {
  public static final class Builder implements ComponentPopupBuilder {
    private final JComponent content, focus;
    private Dimension minSize;
    private String title;
    private boolean cancelKey = true, cancelOnClickOutside = true;
    private MouseChecker mouseOut;

    public Builder(JComponent content, JComponent focus) { this.content = content; this.focus = focus; }

    @Override public ComponentPopupBuilder setMinSize(Dimension minSize) { this.minSize = minSize; return this; }
    @Override public ComponentPopupBuilder setTitle(String title) { this.title = title; return this; }
    @Override public ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) { this.cancelKey = enabled; return this; }
    @Override public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { this.cancelOnClickOutside = cancel; return this; }
    @Override public ComponentPopupBuilder setCancelOnMouseOutCallback(MouseChecker shouldCancel) { this.mouseOut = shouldCancel; return this; }
    @Override public JBPopup createPopup() { return new WindowPopup(this); }
  }

  private final Builder b;
  private final List<JBPopupListener> listeners = new ArrayList<>();
  private JWindow window;
  private Window ownerWindow;
  private Dimension size;
  private boolean disposed;
  private AWTEventListener awtListener;
  private final ComponentAdapter ownerMoved = new ComponentAdapter() {
    @Override public void componentMoved(ComponentEvent e) { cancel(); }
    @Override public void componentResized(ComponentEvent e) { cancel(); }
  };

  private WindowPopup(Builder b) { this.b = b; }

  @Override public void showUnderneathOf(Component owner) {
    Point p = owner.isShowing() ? owner.getLocationOnScreen() : new Point();
    p.y += owner.getHeight();
    showAt(owner, p);
  }

  @Override public void showInScreenCoordinates(Component owner, Point point) { showAt(owner, new Point(point)); }

  private void showAt(Component owner, Point p) {
    if (!canShow()) return;
    if (GraphicsEnvironment.isHeadless()) { LoggerFactory.getLogger(WindowPopup.class).info("Headless: popup '{}' not shown", b.title); return; }
    for (JBPopupListener l : new ArrayList<>(listeners)) l.beforeShown(new LightweightWindowEvent(this, false));
    ownerWindow = owner instanceof Window w ? w : SwingUtilities.getWindowAncestor(owner);
    window = new JWindow(ownerWindow);
    window.setFocusableWindowState(b.focus != null);
    JPanel root = new JPanel(new BorderLayout());
    root.setBorder(BorderFactory.createLineBorder(JBColor.border()));
    if (b.title != null) {
      JLabel t = new JLabel(b.title);
      t.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
      root.add(t, BorderLayout.NORTH);
    }
    root.add(b.content, BorderLayout.CENTER);
    window.setContentPane(root);
    window.pack();
    window.setSize(fit(size != null ? size : window.getSize()));
    Rectangle screen = owner.getGraphicsConfiguration() != null ? owner.getGraphicsConfiguration().getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    p.x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - window.getWidth()));
    p.y = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - window.getHeight()));
    window.setLocation(p);
    awtListener = this::onEvent;
    Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    if (ownerWindow != null) ownerWindow.addComponentListener(ownerMoved);
    window.setVisible(true);
    if (b.focus != null) b.focus.requestFocusInWindow();
  }

  private Dimension fit(Dimension d) {
    return b.minSize == null ? d : new Dimension(Math.max(d.width, b.minSize.width), Math.max(d.height, b.minSize.height));
  }

  private void onEvent(AWTEvent e) {
    if (window == null || !window.isVisible()) return;
    if (e instanceof KeyEvent k) {
      if (b.cancelKey && k.getID() == KeyEvent.KEY_PRESSED && k.getKeyCode() == KeyEvent.VK_ESCAPE) { k.consume(); cancel(); }
      return;
    }
    if (!(e instanceof MouseEvent m) || m.getID() == MouseEvent.MOUSE_ENTERED || m.getID() == MouseEvent.MOUSE_EXITED) return;
    Component src = m.getComponent();
    if (src != null && (src == window || SwingUtilities.isDescendingFrom(src, window))) return;
    if (b.mouseOut != null && b.mouseOut.check(m)) { cancel(); return; }
    if (b.cancelOnClickOutside && m.getID() == MouseEvent.MOUSE_PRESSED) cancel();
  }

  @Override public boolean canShow() { return !disposed && !isVisible(); }

  @Override public void cancel() {
    if (disposed) return;
    boolean wasShown = window != null;
    dispose();
    if (wasShown) for (JBPopupListener l : new ArrayList<>(listeners)) l.onClosed(new LightweightWindowEvent(this, false));
  }

  @Override public void dispose() {
    if (disposed) return;
    disposed = true;
    if (awtListener != null) Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
    if (ownerWindow != null) ownerWindow.removeComponentListener(ownerMoved);
    if (window != null) { window.setVisible(false); window.getContentPane().removeAll(); window.dispose(); }
  }

  @Override public boolean isVisible() { return window != null && window.isVisible(); }

  @Override public boolean isDisposed() { return disposed; }

  @Override public void addListener(JBPopupListener listener) { listeners.add(listener); }

  @Override public JComponent getContent() { return b.content; }

  @Override public Dimension getSize() {
    if (window != null) return window.getSize();
    return size != null ? new Dimension(size) : fit(b.content.getPreferredSize());
  }

  @Override public void setSize(Dimension size) {
    this.size = new Dimension(size);
    if (window != null) { window.setSize(fit(size)); window.validate(); }
  }
}
