/*
 * Base for strategies that run given test files for one project and module, report through a
 * listener, and can be cancelled.
 */
package ai.ixnevio.unit.plugin.test.generated

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class TestRunHandler(val project: Project, val module: Module) {
    abstract fun runTests(testFiles: List<VirtualFile>, listener : SuiteTestExecutionListener) : SuiteTestExecution?
    abstract fun cancel()
}
