// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

public enum TestFinalStatus { PASSED, FAILED, SKIPPED, TIMEOUT }
