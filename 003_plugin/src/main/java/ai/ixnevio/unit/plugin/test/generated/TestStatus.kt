/*
 * Holds one test's outcome with its class and test name; the package name may be null.
 */
package ai.ixnevio.unit.plugin.test.generated

class TestStatus(
    val packageName: String?,
    val className: String,
    val testName: String,
    val status: TestExecutionStatus
) {
    override fun toString(): String {
        return "TestStatus(testName='$testName', status=$status, packageName='$packageName', className='$className',)"
    }
}
