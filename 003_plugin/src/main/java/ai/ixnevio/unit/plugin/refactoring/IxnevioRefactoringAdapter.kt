/*
 * Refactoring listener for one class that publishes its old and new qualified names on the
 * application message bus topic CLASS_RENAMED. The old name is captured when the adapter is
 * created, before the rename or move. Both the forward refactoring and its undo go through
 * notifyClassNameChanged.
 */
package ai.ixnevio.unit.plugin.refactoring

import ai.ixnevio.unit.plugin.topics.ClassRenamedListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.refactoring.listeners.RefactoringElementAdapter

class IxnevioRefactoringAdapter(private val originalName: String) : RefactoringElementAdapter() {
    override fun undoElementMovedOrRenamed(
        newElement: PsiElement,
        oldQualifiedName: String,
    ) {
        // Throws ClassCastException for non-class elements. The name before the undo is
        // passed first, as in elementRenamedOrMoved.
        val newClassName = (newElement as PsiClass).qualifiedName!!
        notifyClassNameChanged(oldQualifiedName, newClassName)
    }

    override fun elementRenamedOrMoved(newElement: PsiElement) {
        val newClassName = (newElement as PsiClass).qualifiedName!!
        // For example, renaming com.a.Foo to com.a.Bar publishes (com.a.Foo, com.a.Bar).
        notifyClassNameChanged(originalName, newClassName)
    }

    private fun notifyClassNameChanged(
        oldClassName: String,
        newClassName: String,
    ) {
        // syncPublisher delivers to every subscriber on the calling thread before classRenamed
        // returns.
        val classRenamedListener: ClassRenamedListener =
            ApplicationManager.getApplication()
                .messageBus
                .syncPublisher(IxnevioTopics.CLASS_RENAMED)
        classRenamedListener.classRenamed(oldClassName, newClassName)
    }
}
