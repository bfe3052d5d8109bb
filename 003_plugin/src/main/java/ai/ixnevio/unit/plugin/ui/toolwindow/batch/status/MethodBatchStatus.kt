package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus

/**
 * The status of one test method of a generated test class. endTime stays null until the method's
 * run ends.
 */
class MethodBatchStatus(
    val methodName: String,
    val hasTodo: Boolean,
    var status: TestExecutionStatus,
    val startTime: Long
) : BaseBatchStatus(methodName) {

    var endTime: Long? = null

    override var compilationError = false

    override val executionStatus: TestExecutionStatus
        get() = status

    override val timeoutError: Boolean
        get() = status == TestExecutionStatus.TIMEOUT

    override val generationError: GenerationError? = null

    override val skipped: Boolean
        get() = status == TestExecutionStatus.SKIPPED

    override val withoutCompilationError: Boolean
        get() = !compilationError
}
