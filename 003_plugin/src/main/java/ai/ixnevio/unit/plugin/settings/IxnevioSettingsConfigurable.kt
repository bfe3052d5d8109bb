/*
 * Connects the project's settings page to IxnevioConfigurationState and to the JSON file that
 * IxnevioSettingsUtil keeps. createComponent builds a fresh panel and reloads the shared state
 * from disk. reset copies that state into the panel, isModified compares the two field by field,
 * and apply copies the panel back into the state. Both apply and reset then write the state to the
 * settings file. Every method after createComponent dereferences the panel with !!, so each one
 * needs createComponent to have run since the last disposeUIResources.
 */
package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

import javax.swing.JComponent

class IxnevioSettingsConfigurable(val project: Project) : Configurable {
    /**
     * Null before createComponent and again after disposeUIResources.
     */
    private var component : IxnevioConfigurationComponent? = null

    override fun getDisplayName(): String {
        return "Ixnevio"
    }

    override fun createComponent(): JComponent? {
        // Nothing here copies the state into the new panel; reset is the method that does that.
        component = IxnevioConfigurationComponent()
        val state = IxnevioConfigurationState.getInstance(project)
        val settings = IxnevioSettingsUtil.loadSettings(project)
        // Reloads the shared state from the file, so edits made to the file on disk since the last
        // load reach the state before the panel is filled.
        state.update(settings)

        return component!!.getPanel()
    }

    override fun isModified(): Boolean {

        val state = IxnevioConfigurationState.getInstance(project)

        // Returns true as soon as any one of the eleven panel values differs from the state.
        // Kotlin's != uses equals, so an equal string held in a different object counts as
        // unchanged.
        return component!!.getTestDirectory() != state.testDirectory
                || component!!.getTestDirectoryOverrideStatus() != state.testDirectoryOverrideStatus
                || component!!.getUnitTestingLibrary() != state.unitTestLibrary
                || component!!.getMockingLibrary() != state.mockingLibrary
                || component!!.getAssertionLibrary() != state.assertionLibrary
                || component!!.getDefaultAutoComplete() != state.autoComplete
                || component!!.getLLMCheckBox() != state.useLLM
                || component!!.getFileNamePattern() != state.testFileName
                || component!!.getFileNamePatternOverrideStatus() != state.testFileNameOverrideStatus
                || component!!.getWeightChoice() != state.weightChoice
                || component!!.getWeightConfig() != state.weightConfig
    }

    override fun apply() {
        val state = IxnevioConfigurationState.getInstance(project)

        state.testDirectoryOverrideStatus = component!!.getTestDirectoryOverrideStatus()
        state.testDirectory = component!!.getTestDirectory()
        state.unitTestLibrary = component!!.getUnitTestingLibrary()
        state.mockingLibrary = component!!.getMockingLibrary()
        state.assertionLibrary  = component!!.getAssertionLibrary()
        state.autoComplete = component!!.getDefaultAutoComplete()
        state.useLLM = component!!.getLLMCheckBox()
        state.testFileNameOverrideStatus = component!!.getFileNamePatternOverrideStatus()
        state.testFileName = component!!.getFileNamePattern()
        state.weightChoice = component!!.getWeightChoice()
        state.weightConfig = component!!.getWeightConfig()

        // Telemetry fires before the write, so it is sent even if saving throws
        // IxnevioIOException.
        IxnevioPluginTelemetry.settingsUpdated()

        IxnevioSettingsUtil.saveSettingsFile(state, project)
    }

    override fun reset() {
        val state = IxnevioConfigurationState.getInstance(project)

        component!!.setTestDirectoryOverrideStatus(state.testDirectoryOverrideStatus)
        component!!.setTestDirectory(state.testDirectory)
        component!!.setUnitTestingLibrary(state.unitTestLibrary)
        component!!.setMockingLibrary(state.mockingLibrary)
        component!!.setAssertionLibrary(state.assertionLibrary)
        component!!.setDefaultAutoComplete(state.autoComplete)
        component!!.setLLMCheckBox(state.useLLM)
        component!!.setFileNamePatternOverrideStatus(state.testFileNameOverrideStatus)
        component!!.setFileNamePattern(state.testFileName)
        component!!.setWeightChoice(state.weightChoice)
        component!!.setWeightConfig(state.weightConfig)

        // Writes the file even when nothing changed, so reverting the page also rewrites
        // settings.json. A file that cannot be opened surfaces here as IxnevioIOException.
        IxnevioSettingsUtil.saveSettingsFile(state, project)
    }

    override fun disposeUIResources() {
        component = null
    }

    companion object {
        /**
         * Builds a new instance on every call, so two calls never share a panel.
         */
        fun getInstance(project: Project): IxnevioSettingsConfigurable {
            return IxnevioSettingsConfigurable(project)
        }
    }
}
