/*
 * Shows a modal picker that lists the given modules by their external project id and asks whether
 * to use an LLM, then exposes the choice through selectedModule and useLLM. createCenterPanel
 * builds the combo box and checkbox that the Select handler in createSouthPanel later reads. If
 * the LLM box is ticked, an API key must be present in the environment; otherwise the dialog
 * closes as cancelled and shows an error.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.core.llm.prompt.OpenAPIInstance
import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.JBUI
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class SelectModuleDialog(val modules: List<Module>) : DialogWrapper(true) {

    private lateinit var moduleCombobox: ComboBox<String>
    private lateinit var llmCheckbox: JCheckBox

    /**
     * Set only when Select finds a matching module and the dialog closes with OK. The caller reads
     * it after the dialog closes.
     */
    var selectedModule: Module? = null
    /**
     * Copied from the checkbox on Select before the API key check, so it can be true even when the
     * dialog ends cancelled.
     */
    var useLLM: Boolean = false

    init {
        title = "Select Source Module"
        init()
    }

    override fun createCenterPanel(): JComponent {
        val centerPanel = JPanel()
        centerPanel.layout = GridBagLayout()

        // One constraints object is reused for every cell, so settings not reassigned carry over
        // to later components; for example, weightx 0.3 also applies to the combo box and the
        // checkbox.
        val c = GridBagConstraints()
        c.fill = GridBagConstraints.HORIZONTAL

        val moduleLabel = JLabel("Module")

        moduleCombobox = ComboBox()
        moduleCombobox.model = DefaultComboBoxModel(modules.map { module ->
            ExternalSystemApiUtil.getExternalProjectId(module)
        }.toTypedArray())

        val llmLabel = JLabel("Use LLM?")
        llmCheckbox = JCheckBox()

        c.fill = GridBagConstraints.HORIZONTAL
        c.insets = JBUI.insets(10, 0)
        c.weightx = 0.3
        c.gridx = 0
        c.gridy = 1
        centerPanel.add(moduleLabel, c)
        c.fill = GridBagConstraints.HORIZONTAL
        c.insets = JBUI.insets(10, 0)
        c.gridx = 1
        c.gridy = 1
        centerPanel.add(moduleCombobox, c)

        c.fill = GridBagConstraints.HORIZONTAL
        c.insets = JBUI.insets(10, 0)
        c.weightx = 0.3
        c.gridx = 0
        c.gridy = 2
        centerPanel.add(llmLabel, c)
        c.fill = GridBagConstraints.HORIZONTAL
        c.insets = JBUI.insets(10, 0)
        c.gridx = 1
        c.gridy = 2
        centerPanel.add(llmCheckbox, c)
        return centerPanel
    }

    override fun createSouthPanel(): JComponent {
        val current = this
        val southPanel = JPanel(FlowLayout(FlowLayout.RIGHT))

        val selectButton = JButton("Select")
        CollaborationToolsUIUtil.setDefault(selectButton, true)
        val cancelButton = JButton("Cancel")

        southPanel.add(cancelButton)
        southPanel.add(selectButton)

        selectButton.addActionListener {
            val selectedModuleName = moduleCombobox.selectedItem as String
            useLLM = llmCheckbox.isSelected

            // LLM generation needs an API key from the environment
            if (useLLM) {
                // The variable name is the enum constant's name joined directly to API_KEY, so
                // OPENAPI_AZURE gives OPENAPI_AZUREAPI_KEY.
                val apiKey = System.getenv(OpenAPIInstance.OPENAPI_AZURE.name + "API_KEY")
                if (apiKey.isNullOrBlank()) {
                    // The dialog closes with the cancel code before the error is shown, and
                    // selectedModule keeps its earlier value.
                    current.close(DialogWrapper.CANCEL_EXIT_CODE)
                    Messages.showErrorDialog("You need to set a API_KEY to use LLM on batch generation", IxnevioBundle.message("ixnevio_ai"))
                    return@addActionListener
                }
            }

            // Maps the chosen id back to its module. first throws if no module matches, and when
            // ids are duplicated the earliest module wins.
            modules.first { module ->
                ExternalSystemApiUtil.getExternalProjectId(module) == selectedModuleName
            }.also {
                selectedModule = it
            }
            current.close(DialogWrapper.OK_EXIT_CODE)
        }
        cancelButton.addActionListener {
            current.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
        return southPanel
    }

}
