// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.swing.Icon;

/** A gutter icon for an element's range. */
public class LineMarkerInfo<T extends PsiElement> {
  public final int startOffset;
  public final int endOffset;
  private final T element;
  private final Icon icon;
  private final Function<? super T, String> tooltipProvider;
  private final GutterIconNavigationHandler<T> navigationHandler;
  private final GutterIconRenderer.Alignment alignment;
  private final Supplier<String> accessibleNameProvider;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                        Supplier<String> accessibleNameProvider) {
    this.element = element; this.startOffset = range.getStartOffset(); this.endOffset = range.getEndOffset(); this.icon = icon;
    this.tooltipProvider = tooltipProvider; this.navigationHandler = navHandler; this.alignment = alignment;
    this.accessibleNameProvider = accessibleNameProvider;
  }

  public T getElement() { return element; }
  public Icon getIcon() { return icon; }
  public GutterIconNavigationHandler<T> getNavigationHandler() { return navigationHandler; }

  public String getLineMarkerTooltip() {
    if (tooltipProvider != null) return tooltipProvider.apply(element);
    // With no tooltip provider, this stub falls back to the accessible name. The IntelliJ Platform
    // returns null in that case, and also for an element that is no longer valid.
    return accessibleNameProvider != null ? accessibleNameProvider.get() : null;
  }

  public GutterIconRenderer createGutterRenderer() { return icon == null ? null : new LineMarkerGutterIconRenderer<>(this); }

  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    private final LineMarkerInfo<T> info;

    public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info) { this.info = info; }

    public LineMarkerInfo<T> getLineMarkerInfo() { return info; }
    @Override public Icon getIcon() { return info.icon; }
    @Override public String getTooltipText() { return info.getLineMarkerTooltip(); }
    @Override public Alignment getAlignment() { return info.alignment; }
    @Override public boolean isNavigateAction() { return info.navigationHandler != null; }
    /**
     * Renderers here are equal only when they share the same marker object. In the IntelliJ
     * Platform, renderers of different markers that look the same also compare equal.
     */
    @Override public boolean equals(Object o) { return o instanceof LineMarkerGutterIconRenderer<?> r && r.info == info; }
    @Override public int hashCode() { return System.identityHashCode(info); }
  }
}
