/*
 * Editor navigation helpers. openFile finds a class by fully qualified name, opens and focuses the
 * file that declares it, and returns an editor for that file. moveToRange and moveToMethod then
 * place the caret and scroll in an EditorEx. Both do nothing when the editor is already disposed.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.parser.source.ExpressionRange
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope

object IxnevioEditorUtil {

    fun openFile(
        project: Project,
        className: String
    ): FileEditor? {
        // allScope also searches libraries, not only project sources; if no class, file or virtual
        // file is found, the method returns null.
        val referenceClass = JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project))

        referenceClass?.containingFile?.virtualFile?.let { vFile ->
            val editors =
                FileEditorManager.getInstance(project).openFile(vFile, true, true)
            // first() needs at least one editor from openFile; the other editors of the file are
            // ignored.
            return editors.first()
        }

        return null
    }

    fun moveToRange(
        referenceEditor: EditorEx,
        range: ExpressionRange
    ) {
        if (referenceEditor.isDisposed) {
            return
        }
        val methodPosition = LogicalPosition(range.end.line - 1, range.end.column)
        val methodEndOffset = referenceEditor.logicalPositionToOffset(methodPosition)
        referenceEditor.caretModel.moveToOffset(methodEndOffset)
        referenceEditor.scrollingModel.scrollTo(methodPosition, ScrollType.CENTER_UP)
    }

    fun moveToMethod(
        referenceEditor: EditorEx,
        method: PsiMethod
    ) {
        if (referenceEditor.isDisposed) {
            return
        }
        // The caret moves to the method's first character, and the view then scrolls to the
        // caret's resulting logical position.
        referenceEditor.caretModel.moveToOffset(method.textRange.startOffset)
        referenceEditor.scrollingModel.scrollTo(
            referenceEditor.caretModel.primaryCaret.logicalPosition,
            ScrollType.CENTER_UP
        )
    }

}
