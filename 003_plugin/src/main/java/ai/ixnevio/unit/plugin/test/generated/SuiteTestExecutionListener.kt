/*
 * Callbacks a caller implements to follow a SuiteTestExecution: suite start and finish, and per
 * test start, status change and finish.
 */
package ai.ixnevio.unit.plugin.test.generated

interface SuiteTestExecutionListener {
    fun init()
    fun testStarted(className: String, testName: String, suite: SuiteTestExecution)
    fun testStatusUpdated(className: String, testName: String, suite: SuiteTestExecution)
    fun testFinished(className: String, testName: String, suite: SuiteTestExecution)
    fun suiteStarted(suite: SuiteTestExecution)
    fun suiteFinished(suite: SuiteTestExecution)
}
