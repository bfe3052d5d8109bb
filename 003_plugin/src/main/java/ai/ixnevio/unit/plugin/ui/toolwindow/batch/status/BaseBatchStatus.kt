package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus

/**
 * Base class for batch status tracking in test generation.
 * 
 * It defines the common status and error flags of a batch item and
 * provides helpers that aggregate them over a list of items.
 */
abstract class BaseBatchStatus(
    val description: String? = null
) {

    /**
     * Gets the overall execution status for this batch item.
     * 
     * @return the execution status
     */
    abstract val executionStatus: TestExecutionStatus
    
    /**
     * Gets whether this batch item has compilation errors.
     * 
     * @return true if compilation error occurred
     */
    abstract val compilationError: Boolean
    
    /**
     * Gets whether this batch item has timeout errors.
     * 
     * @return true if timeout error occurred
     */
    abstract val timeoutError: Boolean
    
    /**
     * Gets the generation error if any occurred.
     * 
     * @return the generation error or null
     */
    abstract val generationError: GenerationError?
    
    /**
     * Gets whether this batch item was skipped.
     * 
     * @return true if this item was skipped
     */
    abstract val skipped: Boolean
    
    /**
     * Gets whether this batch item has no compilation errors.
     * 
     * @return true if no compilation error occurred
     */
    abstract val withoutCompilationError: Boolean
    
    companion object {
        /**
         * Extracts the overall status from a list of batch statuses.
         * 
         * @param items the list of batch statuses to analyze
         * @return the aggregated execution status
         */
        fun extractStatus(items: List<BaseBatchStatus>): TestExecutionStatus {
            // Branch order sets priority: one failed item outranks skipped ones, and skipped
            // outranks running. For example, [FAILED, RUNNING] gives FAILED.
            return when {
                // all on an empty list is true, so an empty list reports CREATED.
                items.all { it.executionStatus == TestExecutionStatus.CREATED } -> TestExecutionStatus.CREATED
                items.any { it.executionStatus.isFailed() } -> TestExecutionStatus.FAILED
                items.any { it.executionStatus.isSkipped() } -> TestExecutionStatus.SKIPPED
                // An item whose skipped flag is set counts as done even when its own status is not
                // finished.
                items.all { (it.skipped || it.executionStatus.isFinished()) } -> TestExecutionStatus.SUCCESS
                items.any { !it.executionStatus.isFinished() } -> TestExecutionStatus.RUNNING
                else -> TestExecutionStatus.SUCCESS
            }
        }
        
        /**
         * Extracts whether any item has compilation errors.
         * 
         * @param items the list of batch statuses to check
         * @return true if any item has compilation errors
         */
        fun extractCompilationError(items: List<BaseBatchStatus>): Boolean {
            return items.any { it.compilationError }
        }
        
        /**
         * Extracts whether any item has no compilation errors.
         * 
         * @param items the list of batch statuses to check
         * @return true if any item has no compilation errors
         */
        fun extractWithoutCompilationError(items: List<BaseBatchStatus>): Boolean {
            // This is not the negation of extractCompilationError. A mixed list makes both true,
            // and an empty list makes both false.
            return items.any { !it.compilationError }
        }
        
        /**
         * Extracts whether any item has timeout errors.
         * 
         * @param items the list of batch statuses to check
         * @return true if any item has timeout errors
         */
        fun extractTimeoutError(items: List<BaseBatchStatus>): Boolean {
            return items.any { it.timeoutError }
        }
        
        /**
         * Extracts the first generation error from a list of batch statuses.
         * 
         * @param items the list of batch statuses to check
         * @return the first generation error found or null
         */
        fun extractGenerationError(items: List<BaseBatchStatus>): GenerationError? {
            // Only the first non-null error in list order is returned; later ones are dropped.
            return items.firstNotNullOfOrNull { it.generationError }
        }
    }
}
