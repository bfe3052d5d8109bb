// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

public enum AssertionLibrary {
    HAMCREST("Hamcrest", "org.hamcrest.Matchers");

    private final String library;
    private final String markerClass;

    AssertionLibrary(String library, String markerClass) { this.library = library; this.markerClass = markerClass; }

    public String getLibrary() { return library; }
    public String getMarkerClass() { return markerClass; }

    public static AssertionLibrary getByLibrary(String library) {
        for (AssertionLibrary l : values()) if (l.library.equals(library) || l.name().equals(library)) return l;
        return null;
    }
}
