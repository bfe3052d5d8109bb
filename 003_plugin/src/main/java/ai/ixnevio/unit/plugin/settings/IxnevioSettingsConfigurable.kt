package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

import javax.swing.JComponent

/**
 * IntelliJ settings page. The form exists only between createComponent and disposeUIResources.
 * Every other method dereferences it with !!, so it must be called inside that window.
 */
class IxnevioSettingsConfigurable(val project: Project) : Configurable {
    private var component : IxnevioConfigurationComponent? = null

    override fun getDisplayName(): String {
        return "Ixnevio"
    }

    /**
     * A fresh form is built on each open. It starts empty, and reset fills it from the state.
     */
    override fun createComponent(): JComponent? {
        component = IxnevioConfigurationComponent()
        val state = IxnevioConfigurationState.getInstance(project)
        // The state is reloaded from settings.json first, so edits made to the file outside the
        // IDE show up on the page.
        val settings = IxnevioSettingsUtil.loadSettings(project)
        state.update(settings)

        return component!!.panel
    }

    override fun isModified(): Boolean {

        val state = IxnevioConfigurationState.getInstance(project)

        // This must list the same fields as apply and reset. A field missing here never enables
        // Apply when edited.
        return component!!.testDirectory != state.testDirectory
                || component!!.testDirectoryOverrideStatus != state.testDirectoryOverrideStatus
                || component!!.unitTestingLibrary != state.unitTestLibrary
                || component!!.mockingLibrary != state.mockingLibrary
                || component!!.assertionLibrary != state.assertionLibrary
                || component!!.defaultAutoComplete != state.autoComplete
                || component!!.LLMCheckBox != state.useLLM
                || component!!.fileNamePattern != state.testFileName
                || component!!.fileNamePatternOverrideStatus != state.testFileNameOverrideStatus
                || component!!.weightChoice != state.weightChoice
                || component!!.weightConfig != state.weightConfig
    }

    override fun apply() {
        val state = IxnevioConfigurationState.getInstance(project)

        state.testDirectoryOverrideStatus = component!!.testDirectoryOverrideStatus
        state.testDirectory = component!!.testDirectory
        state.unitTestLibrary = component!!.unitTestingLibrary
        state.mockingLibrary = component!!.mockingLibrary
        state.assertionLibrary  = component!!.assertionLibrary
        state.autoComplete = component!!.defaultAutoComplete
        state.useLLM = component!!.LLMCheckBox
        state.testFileNameOverrideStatus = component!!.fileNamePatternOverrideStatus
        state.testFileName = component!!.fileNamePattern
        state.weightChoice = component!!.weightChoice
        state.weightConfig = component!!.weightConfig

        // Telemetry fires before the write, so it is sent even if saving throws
        // IxnevioIOException.
        IxnevioPluginTelemetry.settingsUpdated()

        IxnevioSettingsUtil.saveSettingsFile(state, project)
    }

    override fun reset() {
        val state = IxnevioConfigurationState.getInstance(project)

        component!!.testDirectoryOverrideStatus = state.testDirectoryOverrideStatus
        component!!.testDirectory = state.testDirectory
        component!!.unitTestingLibrary = state.unitTestLibrary
        component!!.mockingLibrary = state.mockingLibrary
        component!!.assertionLibrary = state.assertionLibrary
        component!!.defaultAutoComplete = state.autoComplete
        component!!.LLMCheckBox = state.useLLM
        component!!.fileNamePatternOverrideStatus = state.testFileNameOverrideStatus
        component!!.fileNamePattern = state.testFileName
        component!!.weightChoice = state.weightChoice
        component!!.weightConfig = state.weightConfig

        // Discarding edits also rewrites settings.json from the state.
        IxnevioSettingsUtil.saveSettingsFile(state, project)
    }

    override fun disposeUIResources() {
        component = null
    }

    companion object {
        /**
         * Returns a new instance on every call, not a shared one.
         */
        fun getInstance(project: Project): IxnevioSettingsConfigurable {
            return IxnevioSettingsConfigurable(project)
        }
    }
}
