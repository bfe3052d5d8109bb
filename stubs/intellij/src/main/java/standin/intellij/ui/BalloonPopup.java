// Stand-in internal: the Balloon of JBPopupFactory.createHtmlTextBalloonBuilder - an HTML tooltip-like JWindow.
package standin.intellij.ui;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.ui.JBColor;
import com.intellij.ui.awt.RelativePoint;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;
import com.intellij.icons.AllIcons;
import org.slf4j.LoggerFactory;

public final class BalloonPopup implements Balloon {
  public static final class Builder implements BalloonBuilder {
    private final String html;
    private final Icon icon;
    private final HyperlinkListener listener;
    private Color fill, border = JBColor.border();
    private Insets insets = new Insets(6, 8, 6, 8);
    private boolean closeButton, hideOnClickOutside = true, hideOnKeyOutside = true, hideOnFrameResize = true, hideOnAction = true;

    public Builder(String html, Icon icon, Color fill, HyperlinkListener listener) { this.html = html; this.icon = icon; this.fill = fill; this.listener = listener; }

    @Override public BalloonBuilder setFillColor(Color c) { fill = c; return this; }
    @Override public BalloonBuilder setBorderColor(Color c) { border = c; return this; }
    @Override public BalloonBuilder setBorderInsets(Insets i) { insets = i; return this; }
    @Override public BalloonBuilder setCloseButtonEnabled(boolean b) { closeButton = b; return this; }
    /**
     * The animation cycle is ignored in this stub, so the balloon appears and vanishes at once,
     * while the platform's balloon animates over that time.
     */
    @Override public BalloonBuilder setAnimationCycle(int time) { return this; }
    @Override public BalloonBuilder setDialogMode(boolean b) { return this; }
    @Override public BalloonBuilder setHideOnClickOutside(boolean b) { hideOnClickOutside = b; return this; }
    @Override public BalloonBuilder setHideOnKeyOutside(boolean b) { hideOnKeyOutside = b; return this; }
    /**
     * Ignored in this stub, which never draws a shadow, unlike the platform's balloon, which can.
     */
    @Override public BalloonBuilder setShadow(boolean b) { return this; }
    @Override public BalloonBuilder setHideOnFrameResize(boolean b) { hideOnFrameResize = b; return this; }
    @Override public BalloonBuilder setHideOnAction(boolean b) { hideOnAction = b; return this; }
    /**
     * Ignored in this stub: the window is only set 4 pixels off the target point, with no callout
     * pointer drawn toward the target as the platform's balloon does.
     */
    @Override public BalloonBuilder setShowCallout(boolean b) { return this; }
    @Override public Balloon createBalloon() { return new BalloonPopup(this); }
  }

  private final Builder b;
  private JWindow window;
  private Window owner;
  private AWTEventListener awtListener;
  private boolean disposed;
  private final ComponentAdapter ownerResized = new ComponentAdapter() {
    @Override public void componentResized(ComponentEvent e) { hide(); }
    @Override public void componentMoved(ComponentEvent e) { hide(); }
  };

  private BalloonPopup(Builder b) { this.b = b; }

  @Override public void show(RelativePoint target, Position position) {
    if (disposed || window != null) return;
    if (GraphicsEnvironment.isHeadless()) { LoggerFactory.getLogger(BalloonPopup.class).info("Headless balloon: {}", b.html); return; }
    Component c = target.getComponent();
    owner = SwingUtilities.getWindowAncestor(c);
    window = new JWindow(owner);
    window.setFocusableWindowState(false);
    JPanel root = new JPanel(new BorderLayout(6, 0));
    root.setBackground(b.fill != null ? b.fill : JBColor.background());
    root.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(b.border), BorderFactory.createEmptyBorder(b.insets.top, b.insets.left, b.insets.bottom, b.insets.right)));
    if (b.icon != null) root.add(new JLabel(b.icon), BorderLayout.WEST);
    JEditorPane text = new JEditorPane("text/html", b.html.startsWith("<html>") ? b.html : "<html>" + b.html + "</html>");
    text.setEditable(false);
    text.setOpaque(false);
    text.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    if (b.listener != null) text.addHyperlinkListener(b.listener);
    root.add(text, BorderLayout.CENTER);
    if (b.closeButton) {
      JButton close = new JButton(AllIcons.Actions.Close);
      close.setRolloverIcon(AllIcons.Actions.CloseHovered);
      close.setBorderPainted(false); close.setContentAreaFilled(false); close.setFocusable(false);
      close.setPreferredSize(new Dimension(18, 18));
      close.addActionListener(e -> hide());
      JPanel east = new JPanel(new BorderLayout());
      east.setOpaque(false);
      east.add(close, BorderLayout.NORTH);
      root.add(east, BorderLayout.EAST);
    }
    window.setContentPane(root);
    window.pack();
    Dimension d = window.getSize();
    if (d.width > 500) { text.setSize(new Dimension(440, Short.MAX_VALUE)); window.pack(); d = window.getSize(); }
    Point p = target.getScreenPoint();
    switch (position) {
      case above -> p.translate(-d.width / 2, -d.height - 4);
      case below -> p.translate(-d.width / 2, 4);
      case atLeft -> p.translate(-d.width - 4, -d.height / 2);
      case atRight -> p.translate(4, -d.height / 2);
    }
    window.setLocation(p);
    awtListener = this::onEvent;
    Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    if (owner != null && b.hideOnFrameResize) owner.addComponentListener(ownerResized);
    window.setVisible(true);
  }

  private void onEvent(AWTEvent e) {
    if (window == null) return;
    if (e instanceof KeyEvent k) { if (k.getID() == KeyEvent.KEY_PRESSED && (b.hideOnKeyOutside || k.getKeyCode() == KeyEvent.VK_ESCAPE)) hide(); return; }
    if (!(e instanceof MouseEvent m) || m.getID() != MouseEvent.MOUSE_PRESSED) return;
    Component src = m.getComponent();
    boolean inside = src != null && (src == window || SwingUtilities.isDescendingFrom(src, window));
    if (!inside && (b.hideOnClickOutside || b.hideOnAction)) hide();
  }

  @Override public void hide() { dispose(); }

  @Override public boolean isDisposed() { return disposed; }

  @Override public void dispose() {
    if (disposed) return;
    disposed = true;
    if (awtListener != null) Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
    if (owner != null) owner.removeComponentListener(ownerResized);
    if (window != null) { window.setVisible(false); window.dispose(); }
  }
}
