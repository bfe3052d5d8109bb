package ai.ixnevio.unit.plugin.ui.marker

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.psi.PsiElement

/**
 * Gutter renderer that offers the given actions to the user as a popup menu.
 * @see LineMarkerInfo.LineMarkerGutterIconRenderer
 */
class IxnevioGutterIconRenderer(private val actionGroup: DefaultActionGroup,
                                marker: LineMarkerInfo<PsiElement>) : LineMarkerInfo.LineMarkerGutterIconRenderer<PsiElement>(marker) {
    /**
     * With no click action, the group is reachable only through the popup menu.
     */
    override fun getClickAction(): AnAction? {
        return null
    }

    override fun isNavigateAction(): Boolean {
        return true
    }

    override fun getPopupMenuActions(): ActionGroup {
        return actionGroup
    }
}
