// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.swing.Icon;

/** A marker that can share one gutter icon with the other markers of its line. */
public abstract class MergeableLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  public MergeableLineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                                 GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                                 Supplier<String> accessibleNameProvider) {
    super(element, range, icon, tooltipProvider, navHandler, alignment, accessibleNameProvider);
  }

  public abstract boolean canMergeWith(MergeableLineMarkerInfo<?> info);

  public abstract Icon getCommonIcon(List<? extends MergeableLineMarkerInfo<?>> infos);
}
