/*
 * Decides which refactored elements get an IxnevioRefactoringAdapter. Only a PsiClass equal to the
 * default class that getDefaultPsiClassForVirtualFile reports for its file gets one. Every other
 * element gets null, meaning no listener.
 */
package ai.ixnevio.unit.plugin.refactoring

import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider

class IxnevioRefactoringElementListenerProvider : RefactoringElementListenerProvider {
    override fun getListener(element: PsiElement?): RefactoringElementListener? {
        if (element !is PsiClass) {
            return null
        }
        val project = element.project
        // Read now, before the refactoring runs, so the adapter can later report the name the
        // class had before the change.
        val originalClassName = element.qualifiedName
        val defaultClass = getDefaultPsiClassForVirtualFile(project, element.containingFile.virtualFile!!)
        return if (element == defaultClass) {
            IxnevioRefactoringAdapter(originalClassName!!)
        } else {
            null
        }
    }
}
