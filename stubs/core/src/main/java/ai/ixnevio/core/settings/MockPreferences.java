// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

import java.util.List;

/** Classes and packages the generator must not mock, and those it must mock. */
public class MockPreferences {
    private final List<String> notToMock;
    private final List<String> toMock;

    public MockPreferences(List<String> notToMock, List<String> toMock) { this.notToMock = notToMock; this.toMock = toMock; }

    boolean mustMock(String className) { return matches(toMock, className) && !matches(notToMock, className); }

    private static boolean matches(List<String> entries, String className) {
        if (entries == null || className == null) return false;
        for (String e : entries) if (className.equals(e) || className.startsWith(e.endsWith(".") ? e : e + ".")) return true;
        return false;
    }
}
