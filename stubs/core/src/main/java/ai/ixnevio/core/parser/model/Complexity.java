// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

public enum Complexity {
    LOW("Low"), MEDIUM("Medium"), HIGH("High");

    private final String description;

    Complexity(String description) { this.description = description; }

    public String getDescription() { return description; }
}
