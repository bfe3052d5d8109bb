package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

/**
 * Represents a single test case with signature and presentation information.
 * 
 * This class holds both the technical method signature and a human-readable
 * presentable version for display, together with the test case code.
 * 
 * @property presentableMethodSignature human-readable method signature for display
 * @property methodSignature technical method signature
 * @property testCase the test case code
 */
class TestCase(
    val presentableMethodSignature: String,
    val methodSignature: String,
    val testCase: String
)
