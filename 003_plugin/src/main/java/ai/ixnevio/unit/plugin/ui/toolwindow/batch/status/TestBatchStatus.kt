package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.LifecyclePhases

/**
 * Tracks the execution status of a test generation batch for a single test class.
 * 
 * This class encapsulates all state information for a test class including
 * its phases, errors, and individual method statuses. It provides methods to
 * update status as the generation process progresses.
 * 
 * @property className the name of the test class
 * @property phases the lifecycle phases configuration
 */
class TestBatchStatus(
    val className: String,
    val phases: LifecyclePhases
) : BaseBatchStatus(className) {

    /**
     * Null means never set; the getters compare with true, so null reads the same as false.
     */
    private var classCompilationError: Boolean? = null
    private var classTimeoutError: Boolean? = null
    /**
     * Only errorGenerationClass writes this; a later error replaces an earlier one.
     */
    override var generationError: GenerationError? = null
        private set
    private var classSkipped: Boolean? = null

    /**
     * Mutable list of method statuses within this class.
     */
    var methods: MutableList<MethodBatchStatus> = mutableListOf()

    /**
     * Adds a new method status tracking entry.
     * 
     * @param methodName the name of the method being tested
     * @param hasTodo whether this method has TODO items
     * @param status the initial execution status
     */
    fun addMethod(methodName: String, hasTodo: Boolean, status: TestExecutionStatus) {
        // The method name is the key: adding a name that already exists is ignored and keeps its
        // first status and start time.
        val currentMethod = methods.firstOrNull { it.methodName == methodName }
        if (currentMethod == null) {
            methods.add(
                MethodBatchStatus(
                    methodName,
                    hasTodo,
                    status,
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Updates the status of an existing method.
     * 
     * @param methodName the name of the method to update
     * @param status the new execution status
     */
    fun updateMethod(methodName: String, status: TestExecutionStatus) {
        // Unknown names are ignored, and endTime is left as it is.
        val currentMethod = methods.firstOrNull { it.methodName == methodName }
        if (currentMethod != null) {
            currentMethod.status = status
        }
    }

    /**
     * Marks a method as finished with the specified status.
     * 
     * @param testName the name of the method to finish
     * @param status the final execution status
     */
    fun finishMethod(testName: String, status: TestExecutionStatus) {
        val currentMethod = methods.firstOrNull { it.methodName == testName }
        if (currentMethod != null) {
            // Calling this again for the same name moves the end time to the latest call.
            currentMethod.endTime = System.currentTimeMillis()
            currentMethod.status = status
        }
    }

    /**
     * Marks this test class generation as having timed out.
     */
    fun timeoutGenerationClass() {
        classTimeoutError = true
    }

    /**
     * Sets a generation error for this test class.
     * 
     * @param error the generation error that occurred
     */
    fun errorGenerationClass(error: GenerationError) {
        generationError = error
    }

    /**
     * Marks this test class as having compilation errors.
     * 
     * This also finishes any unfinished methods with the compilation error flag.
     */
    fun compilationError() {
        classCompilationError = true
        // Only methods without an endTime get flagged, so methods that already finished keep their
        // result. Status is left unchanged.
        methods.forEach { method ->
            if (method.endTime == null) {
                method.endTime = System.currentTimeMillis()
                method.compilationError = true
            }
        }
    }

    /**
     * Marks this test class as having been skipped.
     */
    fun skipped() {
        classSkipped = true
    }

    /**
     * Sets the end time of every method and marks methods still in the
     * CREATED state as failed.
     */
    fun finishEverything() {
        // Unlike compilationError, this also overwrites endTime on methods that already finished.
        // Only CREATED turns into FAILED; every other status stays.
        methods.forEach { method ->
            method.endTime = System.currentTimeMillis()
            if (method.status == TestExecutionStatus.CREATED) {
                method.status = TestExecutionStatus.FAILED
            }
        }
    }

    /**
     * Computes the execution status for this class based on method statuses.
     */
    override val executionStatus: TestExecutionStatus
        get() {
            // This is recomputed from methods on each read. The class-level skipped and timeout
            // flags are not part of it, and an empty methods list gives CREATED.
            return extractStatus(methods)
        }

    /**
     * Determines if this class has compilation errors.
     */
    override val compilationError: Boolean
        get() = this.classCompilationError == true || extractCompilationError(methods)

    /**
     * Determines if this class has no compilation errors.
     */
    override val withoutCompilationError: Boolean
        get() = this.classCompilationError != true && !extractCompilationError(methods)

    /**
     * Determines if this class has timeout errors.
     */
    override val timeoutError: Boolean
        get() = this.classTimeoutError == true

    /**
     * Determines if this class was skipped.
     */
    override val skipped: Boolean
        get() = this.classSkipped == true

    /**
     * Flags are printed raw, so "null" here means the flag was never set.
     */
    override fun toString(): String {
        return "TestBatchStatus(className='" + className + "', phases=" + phases + ", compilationError=" +
            classCompilationError + ", timeoutError=" + classTimeoutError + ", generationError=" + generationError +
            ", skipped=" + classSkipped + ", methods=" + methods + ")"
    }
}
