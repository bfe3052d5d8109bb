/*
 * Contract for test run events: suite start and finish, per-test events keyed by a reference
 * string with their SuiteTestExecution, and whole-run signals without arguments.
 */
package ai.ixnevio.unit.plugin.listeners

import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution

interface TestExecutionListener {
    fun testCompilationError()
    fun testExecutionCleared()
    fun testExecutionFailed()
    fun testRunningStarted()
    fun suiteStarted(suite: SuiteTestExecution)
    fun testExecutionStarted(reference: String, suite: SuiteTestExecution)
    fun testStatusUpdated(reference: String, suite: SuiteTestExecution)
    fun testExecutionFinished(reference: String, suite: SuiteTestExecution)
    fun suiteFinished(suite: SuiteTestExecution)
    fun testRestored()
}
