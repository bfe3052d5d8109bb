package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

import ai.ixnevio.core.parser.model.Prover
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.AnalyzingPhase
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.BuildPhase
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.GenerationPhase
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.LifecyclePhases
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.MethodResult
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.RunPhase
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation.TestCaseResult
import org.slf4j.LoggerFactory

/**
 * This class represents the status of a package batch.
 */
class PackageBatchStatus(val packageName: String?) : BaseBatchStatus(packageName ?: IxnevioBundle.message("default_package")) {

    private val log = LoggerFactory.getLogger(this::class.java)

    /**
     * This contains the status of each test class within a package.
     */
    var tests: MutableList<TestBatchStatus> = mutableListOf()

    /**
     * This method starts the analyze phase of a test class.
     *
     * @param className the name of the test class.
     * @param sourceClassName the name of the source class.
     */
    fun startAnalyzeTestClass(className: String, sourceClassName: String) {
        // Repeated calls for an existing class name change nothing, so the first source class and
        // phases are kept.
        val currentTest = tests.firstOrNull { it.className == className }
        if(currentTest == null) {
            val analyzingPhase = AnalyzingPhase()
            analyzingPhase.sourceClass = sourceClassName
            val phases = LifecyclePhases()
            phases.analyzingPhase = analyzingPhase
            tests.add(TestBatchStatus(className, phases))
        }
    }

    /**
     * This method finishes the analyze phase of a test class with an error.
     *
     * @param className the name of the test class.
     * @param error the generation error.
     */
    fun finishErrorAnalyzeClass(className: String, error: GenerationError) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        // Throws if startAnalyzeTestClass was never called for this class, since the analyzing
        // phase is set only there.
        val analyzingPhase = currentTest.phases.analyzingPhase!!
        analyzingPhase.errors = listOf(error)
        analyzingPhase.completed = true
        currentTest.errorGenerationClass(error)
    }

    /**
     * This method skips the analyze phase of a test class.
     *
     * @param className the name of the test class.
     */
    fun skipAnalyzeClass(className: String) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        val analyzingPhase = currentTest.phases.analyzingPhase!!
        analyzingPhase.skipped = true
        analyzingPhase.completed = true
        currentTest.skipped()
    }

    /**
     * This method times out the analyzing phase of a test class.
     *
     * @param className the name of the test class.
     */
    fun timeoutGenerationClass(className: String) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        // Unlike the other finish methods, this uses safe calls, so a missing analyzing phase does
        // not throw here.
        currentTest.phases.analyzingPhase?.errors = listOf(GenerationError(className, "Timeout generating class"))
        currentTest.phases.analyzingPhase?.completed = true
        currentTest.timeoutGenerationClass()
    }

    /**
     * This method finishes the analyze phase of a test class.
     *
     * @param className the name of the test class.
     * @param highComplexityMethods the list of high complexity methods.
     */
    fun finishAnalyzeTestClass(className: String, highComplexityMethods: List<String>) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        val analyzingPhase = currentTest.phases.analyzingPhase!!
        analyzingPhase.highComplexityMethods.addAll(highComplexityMethods)
        analyzingPhase.completed = true
    }

    /**
     * This method starts the generate test code phase of a test class.
     *
     * @param className the name of the test class.
     * @param completeTestClassName the complete name of the generated test class.
     * @param numberOfMethods the number of methods to test.
     * @param numberOfTestCases the number of test cases.
     * @param testCases the list of test cases.
     */
    fun startGenerateTestCode(className: String, completeTestClassName: String, numberOfMethods: Int, numberOfTestCases: Int, testCases: List<TestCase>) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        val generatePhase = GenerationPhase()
        generatePhase.numberOfMethods = numberOfMethods
        generatePhase.numberOfTestCases = numberOfTestCases
        generatePhase.testCases = testCases
        generatePhase.generatedClassName = completeTestClassName
        currentTest.phases.generationPhase = generatePhase
    }

    /**
     * This method errors the generation phase of a test class.
     *
     * @param className the name of the test class.
     * @param error the generation error.
     */
    fun errorGenerationClass(className: String, error: GenerationError) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        // If generation has started, the error is not stored in any phase's error list; only the
        // generation phase is marked completed.
        if(currentTest.phases.generationPhase != null) {
            currentTest.phases.generationPhase?.completed = true
        } else {
            // The error is stored on the analyzing phase only when generation never started, which
            // also makes generationPhaseWasCompletedWithSuccess return false.
            currentTest.phases.analyzingPhase?.errors = listOf(error)
            currentTest.phases.analyzingPhase?.completed = true
        }
        currentTest.errorGenerationClass(error)
    }

    /**
     * This method finishes the generate test code phase of a test class.
     *
     * @param className the name of the test class.
     * @param pathsUsedLLM the list of paths used by the language model.
     * @param pathsGroupedByProver the paths grouped by prover.
     */
    fun finishGenerateTestCode(className: String, pathsUsedLLM: List<String>, pathsGroupedByProver: Map<Prover, List<String>>) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        // Throws unless startGenerateTestCode ran first for this class.
        val generationPhase: GenerationPhase = currentTest.phases.generationPhase!!
        generationPhase.pathsUsedLLM += pathsUsedLLM
        // Map addition replaces the list for any prover that is already present rather than
        // merging the two lists.
        generationPhase.pathsGroupedByProver += pathsGroupedByProver
        generationPhase.completed = true
    }

    /**
     * This method starts the build test code phase of every test class whose generation succeeded.
     */
    fun startBuildTestCode() {
        // Classes that fail the check keep a null build phase, so finishBuildTestCode can still
        // flag them through compilationError().
        tests.forEach { test ->
            if(generationPhaseWasCompletedWithSuccess(test)) {
                val buildPhase = BuildPhase()
                test.phases.buildPhase = buildPhase
            }
        }
    }

    /**
     * This method finishes the build test code phase of a test class.
     *
     * @param className the name of the test class.
     * @param success the success flag.
     */
    fun finishBuildTestCode(className: String, success: Boolean) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        currentTest.phases.buildPhase?.completed = true
        currentTest.phases.buildPhase?.compilationErrors = !success
        // This runs even when no build phase exists for the class.
        if(!success) {
            currentTest.compilationError()
        }
    }

    /**
     * This method marks every test class with a compilation error.
     */
    fun errorBuildingTestCode() {
        tests.forEach { test ->
            test.compilationError()
        }
    }

    /**
     * Success needs an analyzing phase that is completed with no errors, plus a completed
     * generation phase without a generation error.
     */
    private fun generationPhaseWasCompletedWithSuccess(status: TestBatchStatus): Boolean {
        if (status.generationError != null) return false
        val analyzingPhase = status.phases.analyzingPhase ?: return false
        if(!analyzingPhase.completed || analyzingPhase.errors.isNotEmpty()) {
            return false
        }
        val generationPhase = status.phases.generationPhase ?: return false
        return generationPhase.completed
    }

    /**
     * This method adds a test method to a test class.
     *
     * @param className the name of the test class.
     * @param testName the name of the test method.
     * @param hasTodo the todo flag.
     * @param status the test execution status.
     */
    fun addTestMethod(className: String, testName: String, hasTodo: Boolean, status: TestExecutionStatus) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        // The run phase is replaced only while the class is still CREATED; later calls keep the
        // existing one.
        if (currentTest.executionStatus == TestExecutionStatus.CREATED) {
            val runPhase = RunPhase()
            currentTest.phases.runPhase = runPhase
        }
        currentTest.addMethod(testName, hasTodo, status)
    }

    /**
     * This method updates a test method of a test class.
     *
     * @param className the name of the test class.
     * @param testName the name of the test method.
     * @param status the test execution status.
     */
    fun updateTestMethod(className: String, testName: String, status: TestExecutionStatus) {
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        currentTest.updateMethod(testName, status)
        updateTestRunPhase(currentTest)
    }

    private fun updateTestRunPhase(currentTest: TestBatchStatus) {
        val runPhase = currentTest.phases.runPhase
        // Results are rebuilt from scratch on every update once the class is finished, so later
        // updates overwrite earlier results.
        if (currentTest.executionStatus.isFinished() && runPhase != null) {
            runPhase.completed = true
            val generationPhase = currentTest.phases.generationPhase
            // The run phase stays marked completed even though its methods are left unchanged.
            if (generationPhase == null) {
                log.error("Couldnt find generation phase for test $currentTest")
                return
            }
            val allTestCases = generationPhase.testCases
            // Produces one MethodResult per source method signature. For example, test cases t1
            // and t2 on foo() and t3 on bar() give two results.
            val groups = allTestCases.groupBy { it.presentableMethodSignature }
            runPhase.methods = groups.map { (sourceSignature, testCases) ->
                val testCasesNames = testCases.map { it.testCase }
                // Matching is by method name only, so executed methods that are not among the
                // generated test cases are ignored.
                val filteredMethods = currentTest.methods.filter { testCasesNames.contains(it.methodName) }
                val numberFailed = filteredMethods.count { it.status == TestExecutionStatus.FAILED }
                val numberTimeout = filteredMethods.count { it.status == TestExecutionStatus.TIMEOUT }
                val numberSkipped = filteredMethods.count { it.status == TestExecutionStatus.SKIPPED }
                val numberSuccess = filteredMethods.count { it.status == TestExecutionStatus.SUCCESS }
                // Test cases with no executed method are left out. Statuses other than the four
                // counted ones appear in the list but in none of the counts.
                val result = testCases.mapNotNull { testCase ->
                    val match = filteredMethods.find {
                        it.methodName == testCase.testCase
                    }
                    match?.let { TestCaseResult(testCase, it.status) }
                }
                MethodResult(sourceSignature, numberSuccess, numberFailed, numberSkipped, numberTimeout, result)
            }
        }
    }

    /**
     * This method finishes a test method of a test class.
     *
     * @param className the name of the test class.
     * @param testName the name of the test method.
     * @param status the test execution status.
     */
    fun finishTestMethod(className: String?, testName: String, status: TestExecutionStatus) {
        // Entries added by startAnalyzeTestClass always have a non-null name, so a null className
        // finds none of them and returns.
        val currentTest = tests.firstOrNull { it.className == className } ?: return
        currentTest.finishMethod(testName, status)
    }

    /**
     * This method finishes everything.
     */
    fun finishEverything() {
        tests.forEach {
            it.finishEverything()
        }
    }
    /**
     * The aggregate properties below are recomputed from tests on every access.
     */
    override val executionStatus: TestExecutionStatus
        get() = extractStatus(tests)

    override val compilationError: Boolean
        get() = extractCompilationError(tests)

    override val withoutCompilationError: Boolean
        get() = extractWithoutCompilationError(tests)

    override val timeoutError: Boolean
        get() = extractTimeoutError(tests)

    override val generationError: GenerationError?
        get() = extractGenerationError(tests)

    /**
     * all() is true on an empty list, so a package with no test classes reports as skipped.
     */
    override val skipped: Boolean
        get() = tests.all { it.skipped }

    override fun toString(): String {
        return "PackageBatchStatus(packageName=$packageName, tests=$tests)"
    }
}
