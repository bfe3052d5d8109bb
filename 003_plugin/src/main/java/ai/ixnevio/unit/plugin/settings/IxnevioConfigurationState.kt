/*
 * Holds the plugin's configuration as an IDE persistent state component under the name given in
 * @State. getState hands the platform this same instance to save, and loadState copies a loaded
 * instance's properties onto it. update overwrites all eleven properties from an IxnevioSettings,
 * storing library and weight choices as their strings. getInstance looks up the project's instance
 * through the service API.
 */
package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.LinesOfCodeWeightConfig
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.IxnevioSettings
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.core.settings.WeightChoice
import ai.ixnevio.core.settings.WeightConfig

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil

import kotlin.jvm.JvmStatic

@State(name = "ai.ixnevio.unit.plugin.settings.IxnevioConfigurationState")
class IxnevioConfigurationState : PersistentStateComponent<IxnevioConfigurationState> {
    /**
     * The initialisers below supply the values used when nothing has been loaded.
     */
    var testDirectoryOverrideStatus = false
    var testDirectory = "src/test/java/"
    var unitTestLibrary: String = TestLibrary.JUNIT5.library // default to JUNIT5
    var mockingLibrary: String = MockingLibrary.MOCKITO.library // default to MOCKITO
    var assertionLibrary: String = AssertionLibrary.HAMCREST.library // default to HAMCREST
    var autoComplete = false
    var testFileNameOverrideStatus = false
    var testFileName = "{sourceClassName}IxnevioGeneratedTest.java"
    var useLLM = true
    var weightChoice: String = WeightChoice.LinesOfCode.choice // default to lines of code
    /**
     * Unlike the other properties, this one holds an object rather than a string or flag.
     */
    var weightConfig: WeightConfig = LinesOfCodeWeightConfig(20, 50)

    /**
     * Returns this instance itself, not a copy, so later property changes are what the platform
     * sees when it saves.
     */
    override fun getState(): IxnevioConfigurationState {
        return this
    }

    override fun loadState(state: IxnevioConfigurationState) {
        // Copies into this instance instead of replacing it, so code already holding a reference
        // keeps seeing current values.
        XmlSerializerUtil.copyBean(state, this)
    }

    fun update(settings: IxnevioSettings) {
        testDirectory = settings.testDirectory
        testDirectoryOverrideStatus = settings.testDirectoryOverrideStatus
        // Enum-like settings are reduced to their library strings, which matches the String types
        // declared above.
        unitTestLibrary = settings.unitTestLibrary.library
        mockingLibrary = settings.mockingLibrary.library
        assertionLibrary = settings.assertionLibrary.library
        autoComplete = settings.setAutoComplete
        useLLM = settings.useLLM
        testFileName = settings.fileNamePattern
        testFileNameOverrideStatus = settings.fileNamePatternOverrideStatus
        // Stored as the choice string, not the WeightChoice object.
        weightChoice = settings.weightChoice.choice
        weightConfig = settings.weightConfig
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): IxnevioConfigurationState {
            // Returns the service instance the project holds for this class.
            return project.getService(IxnevioConfigurationState::class.java)
        }

    }
}
