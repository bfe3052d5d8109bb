/*
 * Turns the current PSI selection into batch targets: a class, a package, or a whole module. The
 * action stays hidden when the selection yields no target. On click it runs batch generation
 * through the confirmation dialog, so the confirmed batch uses credits, with the LLM off and
 * output not saved.
 */
package ai.ixnevio.unit.plugin.actions.batch

import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.generator.target.TargetClass
import ai.ixnevio.unit.plugin.generator.target.TargetModule
import ai.ixnevio.unit.plugin.generator.target.TargetPackage
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.util.isProjectSourceFile
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class IxnevioBatchGeneratorWithoutSaveOutputAction : IxnevioBatchGeneratorAction() {
    override fun update(e: AnActionEvent) {
        val project = e.project!!
        val targets = extractTarget(project, e)
        // `update` recomputes the targets on every call, so visibility follows the current
        // selection.
        e.presentation.isVisible = targets.isNotEmpty()
        e.presentation.icon = IxnevioIcons.ixnevioDefault13()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        val targets = extractTarget(project, e)
        super.actionPerformed(e, targets, useLLMForBatch = false, confirmation = true, saveOutput = false)
    }

    private fun extractTarget(project: Project, e: AnActionEvent): List<Target> {
        // With no PSI selection the result is empty, which hides the action.
        val psiElements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY) ?: return emptyList()
        // `mapNotNull` drops any element that has no module, is outside project sources, or is
        // neither a class nor a directory.
        val targets = psiElements.mapNotNull { psiElement: PsiElement ->
            val module = ModuleUtilCore.findModuleForPsiElement(psiElement)
            if(module!=null) {
                // A class becomes a `TargetClass` only if its file is a project source file.
                // `qualifiedName!!` throws for classes that have no qualified name.
                when(psiElement) {
                    is PsiClass -> psiElement.containingFile.virtualFile
                        .takeIf { isProjectSourceFile(project, it) }
                        ?.let { _ -> TargetClass(module, psiElement.qualifiedName!!) }
                    is PsiDirectory -> {
                        isProjectSourceFile(project, psiElement.virtualFile).takeIf { it }?.let {
                            val sourceFolders = IxnevioCreateTestUtils.computeRoots(module).map { it.path }
                            // The directory counts as the module root only if its path equals the
                            // module's first content entry root.
                            val isRootFolder = ModuleRootManager.getInstance(module).contentEntries
                                .firstOrNull()
                                ?.file?.path == psiElement.virtualFile.path
                            val isSourceFolder = sourceFolders.any { it == psiElement.virtualFile.path }
                            val psiPackage = JavaDirectoryService.getInstance().getPackage(psiElement)
                            // A module root or source root gives the whole module. For example,
                            // `src/main/java` gives `TargetModule`, while `src/main/java/com/foo`
                            // gives `TargetPackage(module, "com.foo")`. A directory with no
                            // package is dropped.
                            if (isRootFolder || isSourceFolder) {
                                TargetModule(module)
                            } else if (psiPackage != null) {
                                TargetPackage(module, psiPackage.qualifiedName)
                            } else null
                        }
                    }
                    else -> null
                }
            } else {
                null
            }
        }

        return targets
    }

}
