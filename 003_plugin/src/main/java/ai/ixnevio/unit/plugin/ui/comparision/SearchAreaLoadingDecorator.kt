/*
 * Wraps the search text area in a progress-bar loading decorator that starts after a 500 ms delay.
 * The bar is not drawn on top of the area.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.find.SearchTextArea
import com.intellij.openapi.Disposable
import com.intellij.ui.components.ProgressBarLoadingDecorator

internal class SearchAreaLoadingDecorator
(
  disposable: Disposable,
  searchTextArea: SearchTextArea
) : ProgressBarLoadingDecorator(searchTextArea, disposable, 500) {
  override fun isOnTop(): Boolean {
    return false
  }
}
