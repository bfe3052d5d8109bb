/*
 * Lifecycle of one test method. The last four values count as finished; FAILED and TIMEOUT count
 * as failed.
 */
package ai.ixnevio.unit.plugin.test.generated

enum class TestExecutionStatus {
    CREATED, RUNNING, FAILED, TIMEOUT, SKIPPED, SUCCESS;

    fun isFinished(): Boolean {
        return this == FAILED || this == TIMEOUT || this == SKIPPED || this == SUCCESS
    }

    fun isFailed(): Boolean {
        return this == FAILED || this == TIMEOUT
    }

    fun isSkipped(): Boolean {
        return this == SKIPPED
    }
}
