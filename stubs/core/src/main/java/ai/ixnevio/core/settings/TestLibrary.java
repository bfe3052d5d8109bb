// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

public enum TestLibrary {
    JUNIT4("JUnit 4", "org.junit.Test"),
    JUNIT5("JUnit 5", "org.junit.jupiter.api.Test");

    private final String library;
    private final String markerClass;

    TestLibrary(String library, String markerClass) { this.library = library; this.markerClass = markerClass; }

    public String getLibrary() { return library; }
    public String getMarkerClass() { return markerClass; }

    public static TestLibrary getByLibrary(String library) {
        for (TestLibrary l : values()) if (l.library.equals(library) || l.name().equals(library)) return l;
        return null;
    }
}
