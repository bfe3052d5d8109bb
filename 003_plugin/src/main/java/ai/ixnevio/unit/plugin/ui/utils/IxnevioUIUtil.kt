/*
 * Builds editor widgets for Java text, gathers every component under a Swing container, and
 * formats method signatures as readable text. The three functions are independent helpers and
 * share no state.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPanel

object IxnevioUIUtil {
    fun createEditor(document: Document, project: Project, isViewer: Boolean): EditorEx {
        // The two branches differ only in the last argument, which asks the factory for a
        // read-only viewer when isViewer is true.
        val editor = if (isViewer) EditorFactory.getInstance().createEditor(document, project, JavaFileType.INSTANCE, true)
        else EditorFactory.getInstance().createEditor(document, project, JavaFileType.INSTANCE, false)

        // The cast exposes scrollbar and gutter settings; line markers stay on while gutter icons
        // are hidden.
        val editorEx = editor as EditorEx
        editorEx.settings.isLineMarkerAreaShown = true
        editorEx.settings.isGutterIconsShown = false
        editorEx.setHorizontalScrollbarVisible(true)
        editorEx.setVerticalScrollbarVisible(true)
        return editorEx
    }

    /**
     * Walks children depth-first, descending only into JPanel children, and puts the container
     * itself last. The recursive result already ends with the nested panel, so dropLast(1) removes
     * that copy. Example: P holding panel A with button b gives findAll(A) = [b, A], which becomes
     * [b], so P yields [A, b, P].
     */
    fun findAllComponents(panel: JComponent): List<Component> {
        return panel.components.toList().flatMap { component ->
            when (component) {
                is JPanel -> listOf(component) + findAllComponents(component).dropLast(1)
                else -> listOf(component)
            }
        } + listOf(panel)
    }
    /**
     * Produces text such as "name(T1,T2): R", with each type passed through
     * TypeUtil.extractTypeName.
     */
    fun extractSignatureFromMethodInputParameters(input: MethodInputParameters): String {
        val method = input.method
        return "${method.name}(${method.parametersTypes.joinToString(",") { TypeUtil.extractTypeName(it) }}): ${TypeUtil.extractTypeName(method.returnType)}"
    }
}
