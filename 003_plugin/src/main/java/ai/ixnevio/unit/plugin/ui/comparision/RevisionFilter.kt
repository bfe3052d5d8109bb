/*
 * A per-revision callback that collects the change set IDs of revisions whose content contains the
 * filter text, ignoring case. It returns false if the current thread is interrupted and true
 * otherwise, including for null content.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.history.core.revisions.Revision
import com.intellij.openapi.util.text.StringUtil

internal class RevisionFilter
(
  private val filter: String?,
  private val revisions: MutableSet<Long>
) : (Revision, String?) -> Boolean {
  override fun invoke(r: Revision, c: String?): Boolean {
    if (Thread.currentThread().isInterrupted) return false
    if (c != null) {
      if (StringUtil.containsIgnoreCase(c, filter!!)) revisions.add(r.changeSetId)
    }
    return true
  }
}
