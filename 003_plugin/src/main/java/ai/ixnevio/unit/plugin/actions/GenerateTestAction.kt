/*
 * Base flow for the test-generation actions. On invocation it first makes sure Z3 is available and
 * the user is authenticated. It then lets the subclass fill in the target names, loads the plugin
 * settings and resolves the current file's module and its test modules. Finally it hands one class
 * or method target, with the test type, to the tool-window generation runner.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.data.TargetGenerationConfig
import ai.ixnevio.unit.plugin.generator.TargetTestGenerator
import ai.ixnevio.unit.plugin.generator.target.TargetClass
import ai.ixnevio.unit.plugin.generator.target.TargetMethod
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsUtil
import ai.ixnevio.unit.plugin.ui.dialog.LoadingDialog
import ai.ixnevio.unit.plugin.util.authenticateUser
import ai.ixnevio.unit.plugin.util.checkOrDownloadZ3
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import org.slf4j.LoggerFactory

abstract class GenerateTestAction(message: String, private val testType: TestType) : AnAction(message) {

    private val log = LoggerFactory.getLogger(GenerateTestForAllMethodsAction::class.java)

    private var canceled = false
    /**
     * Must be set before actionPerformed builds the target, either by a subclass constructor or in
     * customActionPerformed; reading it unset throws.
     */
    lateinit var referenceClassName: String
    var referenceMethodName: String? = null
    private var loadingDialog: LoadingDialog? = null
    private var generator: TargetTestGenerator? = null

    fun init(project: Project): Boolean {
        val z3Downloaded = checkOrDownloadZ3(project)
        // Short-circuits, so authentication is only attempted once Z3 is available.
        val userAuthenticated = z3Downloaded && authenticateUser()
        return z3Downloaded && userAuthenticated
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = getEventProject(e)!!
        canceled = false
        val initialised = init(project)
        if (!initialised) return

        customActionPerformed(e)

        IxnevioSettingsUtil.loadIxnevioSettings(project)

        val file = e.getData(CommonDataKeys.VIRTUAL_FILE)!!


        val module = ModuleUtilCore.findModuleForFile(file, project)!!

        val modules = ModulesUtil.getTestModuleForModule(project, module)


        // A non-null method name selects a single-method target; otherwise the whole class in the
        // main module is targeted.
        val target =
            if (referenceMethodName != null)
                TargetMethod(modules.mainModule, referenceClassName, referenceMethodName!!)
            else
                TargetClass(modules.mainModule, referenceClassName)


        val action = RunGenerationIxnevioToolWindowAction(project)
        action.generate(listOf(target), TargetGenerationConfig(testType))
    }

    abstract fun customActionPerformed(e: AnActionEvent)
}
