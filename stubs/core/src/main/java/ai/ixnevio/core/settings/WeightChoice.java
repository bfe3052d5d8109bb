// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

public enum WeightChoice {
    LinesOfCode("Lines of code");

    private final String choice;

    WeightChoice(String choice) { this.choice = choice; }

    public String getChoice() { return choice; }

    public static WeightChoice getByChoice(String choice) {
        for (WeightChoice c : values()) if (c.choice.equals(choice) || c.name().equals(choice)) return c;
        return null;
    }
}
