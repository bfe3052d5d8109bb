// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

/** Field names are the JSON keys the plugin's settings.json uses. */
public class IxnevioSettings {
    private String testDirectory;
    private boolean testDirectoryOverrideStatus;
    private TestLibrary unitTestLibrary;
    private MockingLibrary mockingLibrary;
    private AssertionLibrary assertionLibrary;
    private boolean setAutoComplete;
    private boolean useLLM;
    private String fileNamePattern;
    private boolean fileNamePatternOverrideStatus;
    private WeightChoice weightChoice;
    private WeightConfig weightConfig;

    public IxnevioSettings() {
        this("src/test/java/", false, TestLibrary.JUNIT5, MockingLibrary.MOCKITO, AssertionLibrary.HAMCREST, false, true,
            "{sourceClassName}IxnevioGeneratedTest.java", false, WeightChoice.LinesOfCode, new LinesOfCodeWeightConfig(20, 50));
    }

    public IxnevioSettings(String testDirectory, boolean testDirectoryOverrideStatus, TestLibrary unitTestLibrary,
                           MockingLibrary mockingLibrary, AssertionLibrary assertionLibrary, boolean setAutoComplete,
                           boolean useLLM, String fileNamePattern, boolean fileNamePatternOverrideStatus,
                           WeightChoice weightChoice, WeightConfig weightConfig) {
        this.testDirectory = testDirectory;
        this.testDirectoryOverrideStatus = testDirectoryOverrideStatus;
        this.unitTestLibrary = unitTestLibrary;
        this.mockingLibrary = mockingLibrary;
        this.assertionLibrary = assertionLibrary;
        this.setAutoComplete = setAutoComplete;
        this.useLLM = useLLM;
        this.fileNamePattern = fileNamePattern;
        this.fileNamePatternOverrideStatus = fileNamePatternOverrideStatus;
        this.weightChoice = weightChoice;
        this.weightConfig = weightConfig;
    }

    public String getTestDirectory() { return testDirectory; }
    public boolean getTestDirectoryOverrideStatus() { return testDirectoryOverrideStatus; }
    public TestLibrary getUnitTestLibrary() { return unitTestLibrary; }
    public MockingLibrary getMockingLibrary() { return mockingLibrary; }
    public AssertionLibrary getAssertionLibrary() { return assertionLibrary; }
    public boolean getSetAutoComplete() { return setAutoComplete; }
    public boolean getUseLLM() { return useLLM; }
    public String getFileNamePattern() { return fileNamePattern; }
    public boolean getFileNamePatternOverrideStatus() { return fileNamePatternOverrideStatus; }
    public WeightChoice getWeightChoice() { return weightChoice; }
    public WeightConfig getWeightConfig() { return weightConfig; }
}
