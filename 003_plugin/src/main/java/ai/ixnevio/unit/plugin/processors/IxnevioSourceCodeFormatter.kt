/*
 * Formats a string of Java source. It wraps the text in an in-memory light file named "new",
 * resolves its PSI under a read action, and runs ReformatProcessor over the whole file.
 */
package ai.ixnevio.unit.plugin.processors

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile

class IxnevioSourceCodeFormatter {
    fun formatCode(
        project: Project,
        content: String,
    ): String {
        // Requires the Java language to be registered, or the !! throws.
        val newVirtualFile = LightVirtualFile("new", Language.findLanguageByID("JAVA")!!, content)
        val newFile: PsiFile =
            ApplicationManager.getApplication().runReadAction(Computable {
                PsiManager.getInstance(project).findFile(newVirtualFile)
            })!!

        // ReformatProcessor runs the actual formatting on the EDT
        val processor = ReformatProcessor(project, newFile, null, false)
        processor.reformat()
        // reformat blocks until the EDT work finishes, so this text already includes the
        // formatting.
        return newFile.text
    }
}
