/*
 * Runs test files for a module by picking one handler at construction and forwarding every run and
 * cancel call to it.
 */
package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.unit.plugin.modules.ModulesUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class TestRunner(val project: Project, val module: Module) {
    /**
     * Chosen once during construction, so the handler kind stays fixed for this runner's lifetime.
     */
    private val runHandler : TestRunHandler = initHandler()

    fun runTests(testFiles: List<VirtualFile>, listener : SuiteTestExecutionListener)  : SuiteTestExecution? {
        return runHandler.runTests(testFiles, listener)
    }

    private fun initHandler() : TestRunHandler {
        return if (ModulesUtil.isBazelModule(module)) {
            BazelJavaTestRunHandler(project, module)
        } else {
            JavaTestRunHandler(project, module)
        }
    }

    fun cancel() {
        runHandler.cancel()
    }
}
