package ai.ixnevio.unit.plugin.ui.testcode.component

import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Asks before going back from a screen whose input is not complete; OK goes back and drops it.
 */
class ConfirmationDialogBackButton(project: Project) : DialogWrapper(project) {

    init {
        title = IxnevioBundle.message("header_back_button_text")
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        row { label(IxnevioBundle.message("confirm_back_without_saving")) }
    }
}
