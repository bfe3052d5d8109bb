/*
 * Builds a Swing settings form for directory, library, auto-complete, LLM, file-naming and
 * path-weighting choices, and exposes getter/setter pairs that read and write each control
 * directly. The controls are the only state the component keeps, so any value read back is
 * whatever is currently shown on screen. All control fields are declared above the init block.
 * Kotlin runs property initialisers and init blocks in textual order, so every control already
 * exists when init lays them out. Callers take the finished form from getPanel and move values
 * through the setters and getters.
 */
package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.core.settings.WeightConfig
import ai.ixnevio.unit.plugin.IxnevioBundle.message
import ai.ixnevio.unit.plugin.font.IxnevioFont
import ai.ixnevio.unit.plugin.settings.models.AutoCompleteCheckBox
import ai.ixnevio.unit.plugin.settings.models.DirectoryInputWithOverride
import ai.ixnevio.unit.plugin.settings.models.LinesOfCodeConfigPanel
import ai.ixnevio.unit.plugin.settings.models.TextInputWithOverride
import ai.ixnevio.unit.plugin.settings.models.UseLLMCheckBox
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.TitledSeparator
import com.intellij.util.ui.FormBuilder

import java.awt.Cursor
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.net.URI

import javax.swing.JLabel
import javax.swing.JPanel

import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle

class IxnevioConfigurationComponent {

    /**
     * Assigned only in the init block, so it stays null only while construction is still running.
     */
    private var container: JPanel? = null

    // Configure directories panel configurations
    private val testDirectoryInput = DirectoryInputWithOverride(TEST_DIRECTORY_IXNEVIO_BUNDLE_KEY, "src/test/java/")

    // Configure libraries panel configurations
    private val unitTestingLibraryBox: ComboBox<String> = unitTestingLibraryComboBox()
    /**
     * Like the other combo boxes here, this one starts with its first item selected by Swing's
     * default model, so a selection exists before any setter is called.
     */
    private val mockingLibraryBox: ComboBox<String> = mockingLibraryComboBox()
    private val assertionLibraryBox: ComboBox<String> = assertingLibraryComboBox()

    // Auto complete preference panel configurations
    private val autoCompleteBox = AutoCompleteCheckBox()
    /**
     * Its checkboxStatus is read and written by getLLMCheckBox and setLLMCheckBox.
     */
    private val useLLMCheckBox = UseLLMCheckBox()

    // Test naming pattern panel configurations
    private val fileNamePatternInput = TextInputWithOverride(
        "{sourceClassName}IxnevioGeneratedTest.java",
        arrayOf("{sourceClassName}")
    )

    /**
     * Offers a single choice, and weightConfigPanel below supplies the values for that choice.
     */
    private val weightChoice = weightComboBox()

    private val weightConfigPanel = createWeightConfigPanel()

    /**
     * Returns a fresh panel each call. Only the weightConfigPanel initialiser uses it, so one
     * instance backs both getWeightConfig and setWeightConfig.
     */
    private fun createWeightConfigPanel(): LinesOfCodeConfigPanel {
        return LinesOfCodeConfigPanel()
    }

    private fun unitTestingLibraryComboBox(): ComboBox<String> {
        return ComboBox<String>(arrayOf("JUnit 5", "JUnit 4"))
    }

    private fun mockingLibraryComboBox(): ComboBox<String> {
        return ComboBox<String>(arrayOf("Mockito"))
    }

    private fun assertingLibraryComboBox(): ComboBox<String> {
        return ComboBox<String>(arrayOf("Hamcrest"))
    }

    private fun weightComboBox(): ComboBox<String> {
        return ComboBox<String>(arrayOf("Lines of code"))
    }

    /*
        Builds the panel from the individual components
     */
    init {
        // Rows are added top to bottom in the order shown. The 0 passed with each TitledSeparator
        // is its top inset. The empty labels push the warning and weight panels into the input
        // column, under the controls they belong to.
        container = FormBuilder.createFormBuilder()
            .addVerticalGap(5)

            .addComponent(TitledSeparator(message("configure_directories")), 0)
            .addVerticalGap(5)
            .addLabeledComponent(message("test_directory"), testDirectoryInput)
            .addVerticalGap(2)
            .addLabeledComponent("", getWarningPanel())
            .addVerticalGap(15)

            .addComponent(TitledSeparator(message("configure_libraries")), 0)
            .addVerticalGap(5)
            .addLabeledComponent(message("unit_test_library"), unitTestingLibraryBox)
            .addVerticalGap(5)
            .addLabeledComponent(message("mocking_library"), mockingLibraryBox)
            .addVerticalGap(5)
            .addLabeledComponent(message("assertion_library"), assertionLibraryBox)
            .addVerticalGap(15)

            .addComponent(TitledSeparator(message("auto_complete_preference")), 0)
            .addVerticalGap(5)
            .addComponent(autoCompleteBox)
            .addVerticalGap(15)

            .addComponent(TitledSeparator(message("llm_preference")), 0)
            .addVerticalGap(5)
            .addComponent(useLLMCheckBox)
            .addVerticalGap(15)

            .addComponent(TitledSeparator(message("test_naming_patterns")), 0)
            .addVerticalGap(5)
            .addLabeledComponent(message("file_name_pattern"), fileNamePatternInput)
            .addVerticalGap(15)

            .addComponent(TitledSeparator(message("path_prioritization")), 0)
            .addVerticalGap(5)
            .addLabeledComponent(message("weigh"), weightChoice)
            .addVerticalGap(5)
            .addLabeledComponent("", weightConfigPanel)
            .addVerticalGap(5)

            .panel
    }

    /**
     * Returns the same panel instance on every call.
     */
    fun getPanel(): JPanel? {
        return container
    }

    // Setters and getters for each variable used in the SettingsState
    fun getTestDirectory(): String {
        // Returns the field's text as shown, including any edit the user has not yet saved.
        return testDirectoryInput.getText()
    }

    fun getTestDirectoryOverrideStatus(): Boolean {
        return testDirectoryInput.getOverrideBoxStatus()
    }

    fun getUnitTestingLibrary(): String {
        // selectedItem is typed as nullable Any, so the non-null assertion throws a
        // NullPointerException if the selection were ever cleared. toString turns the stored item
        // back into its display string.
        return unitTestingLibraryBox.selectedItem!!.toString()
    }

    fun getMockingLibrary(): String {
        return mockingLibraryBox.selectedItem!!.toString()
    }

    fun getAssertionLibrary(): String {
        return assertionLibraryBox.selectedItem!!.toString()
    }

    fun getDefaultAutoComplete(): Boolean {
        // Reads the live checkbox state rather than any saved value.
        return autoCompleteBox.checkboxStatus
    }

    fun getLLMCheckBox(): Boolean {
        return useLLMCheckBox.checkboxStatus
    }

    fun getFileNamePattern(): String {
        return fileNamePatternInput.getText()
    }

    fun getFileNamePatternOverrideStatus(): Boolean {
        return fileNamePatternInput.getOverrideBoxStatus()
    }

    fun getWeightChoice(): String {
        // Follows the same rule as the library getters: it throws if no item is selected, and
        // otherwise returns the item's string.
        return weightChoice.selectedItem!!.toString()
    }

    fun getWeightConfig(): WeightConfig {
        // Delegates entirely to the panel, which builds the WeightConfig from its own inputs.
        return weightConfigPanel.getWeightConfig()
    }

    fun setTestDirectory(path: String) {
        // Writes into the shared input that also carries the override checkbox, which is set
        // separately through setTestDirectoryOverrideStatus.
        testDirectoryInput.setText(path)
    }

    fun setTestDirectoryOverrideStatus(status: Boolean) {
        testDirectoryInput.setOverrideBoxStatus(status)
    }

    fun setUnitTestingLibrary(library: String) {
        // For a non-editable Swing combo box, a string that is not in the item list leaves the
        // current selection unchanged. For example, setting an unknown library keeps "JUnit 5"
        // selected.
        unitTestingLibraryBox.selectedItem = library
    }

    fun setMockingLibrary(library: String) {
        mockingLibraryBox.selectedItem = library
    }

    fun setAssertionLibrary(library: String) {
        assertionLibraryBox.selectedItem = library
    }

    fun setDefaultAutoComplete(status: Boolean) {
        autoCompleteBox.checkboxStatus = status
    }

    fun setLLMCheckBox(status: Boolean) {
        useLLMCheckBox.checkboxStatus = status
    }

    fun setFileNamePattern(pattern: String) {
        fileNamePatternInput.setText(pattern)
    }

    fun setFileNamePatternOverrideStatus(status: Boolean) {
        fileNamePatternInput.setOverrideBoxStatus(status)
    }

    fun setWeightChoice(choice: String) {
        weightChoice.selectedItem = choice
    }

    fun setWeightConfig(config: WeightConfig) {
        // Passes the config straight to the panel, which decides how to show its values.
        weightConfigPanel.setWeightConfig(config)
    }

    // Other misc. getters and setters
    fun getWarningPanel(): JPanel{
        // Builds a new panel and new labels on every call. The init block calls it once.
        val panel = JPanel()
        // Zero gaps let the three labels read as one continuous sentence.
        panel.layout = FlowLayout(FlowLayout.LEFT, 0, 0) // Left-aligned

        // Create individual labels for each part of the text
        val prefixLabel = JLabel(message("settings_test_directory_warning_prefix"))
        // Only this middle label is styled as a link and reacts to clicks.
        val jetBrainsRedirectLabel = JLabel(message("settings_test_directory_warning_hyperlink"))
        val suffixLabel = JLabel(message("settings_test_directory_warning_suffix"))

        // Style the text
        prefixLabel.font = IxnevioFont.comment(prefixLabel.font)
        jetBrainsRedirectLabel.font = IxnevioFont.comment(jetBrainsRedirectLabel.font)
        suffixLabel.font = IxnevioFont.comment(suffixLabel.font)
        prefixLabel.foreground = IxnevioColors.textDisabled()
        jetBrainsRedirectLabel.foreground = IxnevioColors.textLink()
        suffixLabel.foreground = IxnevioColors.textDisabled()

        // Set the cursor to a hand when hovering over the link
        jetBrainsRedirectLabel.cursor = Cursor(Cursor.HAND_CURSOR)
        // Every click opens the browser again. URI throws URISyntaxException if the documentation
        // string is not a valid URI.
        jetBrainsRedirectLabel.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent?) {
                BrowserUtil.browse(URI(IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")))
            }
        })

        // Add the labels to the panel
        panel.add(prefixLabel)
        panel.add(jetBrainsRedirectLabel)
        // Adding the labels in the order prefix, link, suffix sets their left-to-right order.
        panel.add(suffixLabel)

        return panel
    }
}
