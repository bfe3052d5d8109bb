/*
 * Base for batch test-generation actions. Subclasses collect `Target`s and call the protected
 * `actionPerformed` with their flags. That method stops early if the Z3 check or user
 * authentication fails, then loads settings and builds a module/package/class preview. Next it
 * gets a config, either from `BatchGenerationDialog` or as a fixed default, and passes targets and
 * config to `RunGenerationIxnevioToolWindowAction.generate`. Credits are spent only on the
 * confirmation path.
 */
package ai.ixnevio.unit.plugin.actions.batch

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.actions.RunGenerationIxnevioToolWindowAction
import ai.ixnevio.unit.plugin.data.TargetGenerationConfig
import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.generator.target.TargetClassesExtractor
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsUtil
import ai.ixnevio.unit.plugin.ui.dialog.BatchGenerationDialog
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils
import ai.ixnevio.unit.plugin.util.authenticateUser
import ai.ixnevio.unit.plugin.util.checkOrDownloadZ3

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiJavaFile

import java.nio.file.Paths

import org.slf4j.LoggerFactory

abstract class IxnevioBatchGeneratorAction : AnAction(IxnevioBundle.message("ixnevio_ai_generate_test_code")) {
    private val log = LoggerFactory.getLogger(IxnevioBatchGeneratorAction::class.java)

    abstract override fun update(e: AnActionEvent)

    abstract override fun actionPerformed(e: AnActionEvent)

    protected fun actionPerformed(
        e: AnActionEvent,
        targets: List<Target>,
        useLLMForBatch: Boolean = false,
        confirmation: Boolean = false,
        saveOutput: Boolean = false,
    ) {
        val project = e.project!!
        if (!checkOrDownloadZ3(project)) {
            return
        }
        if (!authenticateUser()) {
            return;
        }
        // The second argument is the inverse of `useLLMForBatch`, so it is true when the batch
        // does not ask for the LLM.
        IxnevioSettingsUtil.loadIxnevioSettings(project, !useLLMForBatch)

        // RootFolderPreview object to pass to BatchGenerationDialog
        val rootFolderPreviews: RootFolderPreview = convertTargetsToPackagePreview(project, targets)

        // Set either in the dialog callback or in the else branch. The `continueGeneration` check
        // keeps it from being read when the callback never ran.
        lateinit var targetGenerationConfig: TargetGenerationConfig
        if (confirmation) {
            var continueGeneration = false
            val dialog = BatchGenerationDialog(rootFolderPreviews) { config ->
                targetGenerationConfig = config
                continueGeneration = true
            }
            dialog.show()
            // The flag is read right after `show()` returns, so generation goes on only if the
            // callback ran by then. Closing the dialog any other way ends the action here.
            if (!continueGeneration) {
                return
            }
        } else {
            // Without confirmation the config is always a unit test with `useLLM = false`,
            // whatever `useLLMForBatch` was. That flag only affects the settings load above.
            targetGenerationConfig = TargetGenerationConfig(TestType.UNIT_TEST, useLLM = false)
        }


        log.info("Running batch generation for target $targets (config: $targetGenerationConfig)")
        val runGenerationAction = RunGenerationIxnevioToolWindowAction(project)
        // The batch confirmed in the credit-gated dialog spends the credits.
        runGenerationAction.generate(targets, targetGenerationConfig, saveOutput, useCredits = confirmation)
    }

    private fun convertTargetsToPackagePreview(
        project: Project,
        targets: List<Target>
    ): RootFolderPreview {
        val targetClassesExtractor = TargetClassesExtractor();
        // Only the first target picks the folder name. `first()` throws `NoSuchElementException`
        // on an empty list, so callers must pass at least one target.
        val moduleName = getModuleRelativePathFromProjectRoot(project,targets.first())
        val packagesWithClasses = targets.flatMap { target ->
            val psiClasses = targetClassesExtractor.getClassesBasedOnTarget(project, target)

            psiClasses.map { psiClass ->
                val packageName = if (psiClass.containingFile is PsiJavaFile) {
                    (psiClass.containingFile as PsiJavaFile).packageName
                } else {
                    "Unknown Package"
                }
                // `name!!` throws for a class with no name, such as an anonymous class.
                packageName to psiClass.name!!
            }
        }

        // Creating a list of PackagePreview
        val packages = mutableListOf<PackagePreview>()
        // Groups pairs by package in first-seen order, and duplicate class names are kept. For
        // example, `(a.b, X)`, `(a.c, Y)`, `(a.b, Z)` gives `a.b` with `[X, Z]`, then `a.c` with
        // `[Y]`.
        packagesWithClasses.forEach { (packageName, className) ->
            val packagePreview = packages.find { it.name == packageName } ?: PackagePreview(packageName).also {
                packages.add(it)
            }
            packagePreview.addClass(className)
        }

        return RootFolderPreview(moduleName, packages)
    }


    /**
     * Uses the first root from `computeRoots`. For example, base `/p` and root
     * `/p/app/src/main/java` give `app/src/main/java`. If either path is null it returns `"Unknown
     * Path"`.
     */
    private fun getModuleRelativePathFromProjectRoot(project: Project, target: Target): String {
        // Get the base directory of the project
        val projectDir: String? = project.basePath
        // Get the source folders for the module
        val moduleSourceFolder: String? = IxnevioCreateTestUtils.computeRoots(target.module).map { it.path }.firstOrNull()
        return if (projectDir != null && moduleSourceFolder != null) {
            // Convert the absolute module path to a relative path
            val projectPath = Paths.get(projectDir)
            val moduleDir = Paths.get(moduleSourceFolder)

            // Get the relative path
            projectPath.relativize(moduleDir).toString()
        } else {
            "Unknown Path"
        }

    }

    /**
     * `update` runs on a background thread, where the subclasses read PSI data to decide
     * visibility.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
