/*
 * Stages a generated test moves through, from case identification and data population to code
 * generation and execution outcomes. Each stage carries a text description for display.
 */
package ai.ixnevio.unit.plugin.test.generated

enum class TestGenerationPhase(val description: String) {
	TEST_CASE_NOT_IDENTIFIED("Test case not identified"),
    TEST_CASE_IDENTIFIED("Test case identified"),
    TEST_DATA_POPULATED("Test data populated"),
    TEST_CODE_GENERATED("Test code generated"),

    TEST_EXECUTION_NOT_FOUND("Test not executed"),
    TEST_EXECUTION_RUNNING("Test running "),

    TEST_EXECUTION_VERIFIED("Test execution verified"),

    TEST_EXECUTION_TIMEOUT("Test execution timeout"),
    TEST_COMPILATION_ERROR("Test compilation error"),
    TEST_EXECUTION_FAILED("Test execution failed"),
    TEST_EXECUTION_HAS_TODO("Test requires users attention"),
    TEST_EXECUTION_SKIPPED("Test execution skipped")
}
