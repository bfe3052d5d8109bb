// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

/** Declared from lowest to highest, so the natural order ranks priorities. */
public enum Priority { LOW, MODERATE, HIGH }
