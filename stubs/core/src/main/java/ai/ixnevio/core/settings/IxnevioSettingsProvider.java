// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

/** Holds the settings and mock preferences the plugin pushes in; the generator reads them. */
public final class IxnevioSettingsProvider {
    private static final IxnevioSettingsProvider INSTANCE = new IxnevioSettingsProvider();

    private volatile IxnevioSettings settings = new IxnevioSettings();
    private volatile MockPreferences mockPreferences = new MockPreferences(java.util.List.of(), java.util.List.of());
    private volatile boolean pluginCall;
    private volatile boolean batchGenerationCall;

    private IxnevioSettingsProvider() {}

    public static IxnevioSettingsProvider getInstance() { return INSTANCE; }

    public IxnevioSettings getSettings() { return settings; }
    public void setSettings(IxnevioSettings settings) { this.settings = settings == null ? new IxnevioSettings() : settings; }
    public void setIsPluginCall(boolean pluginCall) { this.pluginCall = pluginCall; }
    public void setIsBatchGenerationCall(boolean batchGenerationCall) { this.batchGenerationCall = batchGenerationCall; }
    public void setMockPreferences(MockPreferences mockPreferences) { this.mockPreferences = mockPreferences; }

    /** Engine-internal: whether dependencies of this class are to be mocked, by the mock preferences. */
    public boolean mustMock(String className) { return mockPreferences != null && mockPreferences.mustMock(className); }
}
