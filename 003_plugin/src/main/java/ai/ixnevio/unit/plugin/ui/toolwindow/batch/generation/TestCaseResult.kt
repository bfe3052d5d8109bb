/*
 * Pairs one test case with the execution status it ended in.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.TestCase

class TestCaseResult(
    val testCase: TestCase,
    val status: TestExecutionStatus,
)
