// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.enums;

public enum HelpCategory {
    BUG_REPORT("Bug report");

    private final String description;

    HelpCategory(String description) { this.description = description; }

    public String getDescription() { return description; }

    public static HelpCategory findHelpCategoryEnum(String text) {
        for (HelpCategory c : values()) if (c.description.equals(text) || c.name().equals(text)) return c;
        throw new IllegalArgumentException("Unknown help category: " + text);
    }
}
