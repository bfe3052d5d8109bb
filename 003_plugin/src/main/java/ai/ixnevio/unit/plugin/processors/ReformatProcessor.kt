/*
 * Adds a blocking reformat call to the platform ReformatCodeProcessor. The constructor forwards
 * the file, optional range and changed-text flag to the superclass. reformat builds the superclass
 * task and runs it on the EDT, returning only after it completes.
 */
package ai.ixnevio.unit.plugin.processors

import ai.ixnevio.unit.plugin.util.Constants.Companion.REFORMAT_AND_OPTIMIZE_IMPORTS_TIMEOUT_MILLIS
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class ReformatProcessor(
    private val project: Project,
    private val psiFile: PsiFile,
    private val range: TextRange?,
    private val processChangedTextOnly: Boolean
) : ReformatCodeProcessor(project, psiFile, range, processChangedTextOnly) {

    fun reformat() {
        // The prepared task is executed on the EDT inside a write command action
        val task = prepareTask(psiFile, processChangedTextOnly)
        ApplicationManager.getApplication().invokeAndWait {
            WriteCommandAction.writeCommandAction(project)
                .run<Exception> {
                    task.run()
                    // run has already finished the FutureTask on this thread, so get returns at
                    // once and rethrows any failure from the task as an ExecutionException.
                    task.get(REFORMAT_AND_OPTIMIZE_IMPORTS_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                }
        }
    }
}
