/*
 * Gutter marker whose tooltip and accessible name are the reference class name, and whose popup
 * offers the given action group through IxnevioGutterIconRenderer. Markers on one line merge into
 * one icon.
 */
package ai.ixnevio.unit.plugin.ui.marker

import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement

import javax.swing.Icon

class IxnevioLineMarkerInfo(element: PsiElement, icon: Icon, private val actionGroup: DefaultActionGroup,
                            referenceClassName: String) : MergeableLineMarkerInfo<PsiElement>(element,
        element.textRange, icon, { _: PsiElement -> referenceClassName }, null, GutterIconRenderer.Alignment.CENTER,
        { referenceClassName }) {

    override fun createGutterRenderer(): GutterIconRenderer {
        return IxnevioGutterIconRenderer(actionGroup, this)
    }

    override fun canMergeWith(info: MergeableLineMarkerInfo<*>): Boolean {
        // Merging needs the very same icon object, not merely an equal one.
        return info is IxnevioLineMarkerInfo && info.icon === icon
    }

    override fun getCommonIcon(infos: List<MergeableLineMarkerInfo<*>>): Icon {
        // Every merged marker shares this icon, so any member's icon serves.
        return icon
    }
}
