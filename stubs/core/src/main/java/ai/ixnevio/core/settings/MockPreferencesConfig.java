// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

import java.util.ArrayList;
import java.util.List;

/** The JSON-mapped mock preferences file (mock_preferences.json). */
public class MockPreferencesConfig {
    private List<String> classesAndPackagesNotToMock = new ArrayList<>(List.of("java", "javax"));
    private List<String> classesAndPackagesToMock = new ArrayList<>();

    public MockPreferencesConfig() {}

    public List<String> getClassesAndPackagesNotToMock() { return classesAndPackagesNotToMock; }
    public void setClassesAndPackagesNotToMock(List<String> v) { classesAndPackagesNotToMock = v; }
    public List<String> getClassesAndPackagesToMock() { return classesAndPackagesToMock; }
    public void setClassesAndPackagesToMock(List<String> v) { classesAndPackagesToMock = v; }
}
