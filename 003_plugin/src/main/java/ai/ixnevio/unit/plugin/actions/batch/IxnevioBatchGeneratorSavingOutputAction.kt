/*
 * Lets the user pick a source module and the LLM option in `SelectModuleDialog`. It then runs
 * batch generation for that whole module with no confirmation dialog, so no credits are used, and
 * with `saveOutput` enabled.
 */
package ai.ixnevio.unit.plugin.actions.batch

import ai.ixnevio.unit.plugin.generator.target.TargetModule
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.dialog.SelectModuleDialog
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import com.intellij.openapi.actionSystem.AnActionEvent

class IxnevioBatchGeneratorSavingOutputAction : IxnevioBatchGeneratorAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.icon = IxnevioIcons.ixnevioDefault13()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        val modules = ModulesUtil.getSourceModules(project)
        val selectModuleDialog = SelectModuleDialog(modules)
        selectModuleDialog.show()
        // If no module was selected, nothing runs.
        selectModuleDialog.selectedModule?.let { module ->
            super.actionPerformed(
                e,
                listOf(TargetModule(module)),
                selectModuleDialog.useLLM,
                confirmation = false,
                saveOutput = true
            )
        }
    }
}
