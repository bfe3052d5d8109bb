// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

public enum MockingLibrary {
    MOCKITO("Mockito", "org.mockito.Mockito"),
    /** Its marker is the MockMaker configuration file that mockito-inline ships. */
    MOCKITO_INLINE("Mockito Inline", "org.mockito.plugins.MockMaker");

    private final String library;
    private final String markerClass;

    MockingLibrary(String library, String markerClass) { this.library = library; this.markerClass = markerClass; }

    public String getLibrary() { return library; }
    public String getMarkerClass() { return markerClass; }

    public static MockingLibrary getByLibrary(String library) {
        for (MockingLibrary l : values()) if (l.library.equals(library) || l.name().equals(library)) return l;
        return null;
    }
}
