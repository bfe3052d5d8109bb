/*
 * No-op base implementation of TestExecutionListener: each of its ten callbacks does nothing
 * unless a subclass overrides it.
 */
package ai.ixnevio.unit.plugin.listeners

import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution

/**
 * Open so listeners can extend it and override only the events they need; because it implements
 * every method, any method added to the interface must be added here too.
 */
open class TestExecutionAdapter : TestExecutionListener {
    override fun testCompilationError() {}
    override fun testExecutionCleared() {}
    override fun testExecutionFailed() {}
    override fun testRunningStarted() {}
    override fun suiteStarted(suite: SuiteTestExecution) {}
    override fun testExecutionStarted(reference: String, suite: SuiteTestExecution) {}
    override fun testStatusUpdated(reference: String, suite: SuiteTestExecution) {}
    override fun testExecutionFinished(reference: String, suite: SuiteTestExecution) {}
    override fun suiteFinished(suite: SuiteTestExecution) {}
    override fun testRestored() {}
}
