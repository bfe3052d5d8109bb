// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

/** The solver that found a path's values; the plugin groups every generated path by it. */
public enum Prover { LLM, Z3 }
