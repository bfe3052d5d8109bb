/*
 * Tracks the progress and results of a batch test-generation run as a tree of packages, test
 * classes and test methods, and derives counts and name lists from that tree. Each event method
 * takes a test class name, splits it with ClassUtil into a package part and a class part, finds
 * the matching PackageBatchStatus in packages and forwards the event, then stamps lastUpdate. Only
 * startAnalyzeClass, finishErrorAnalyzeClass and skipAnalyzeClass create a package entry when none
 * exists, so events for later phases need one of those calls first for the same package. Every
 * count, flag and list below is recomputed from the tree on each read; nothing is cached.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.parser.model.Prover
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Overrides the status flags of BaseBatchStatus by handing the whole package list to its extract
 * helpers, so the suite status is an aggregate of its packages.
 */
class SuiteBatchStatus() : BaseBatchStatus() {
    private val log: Logger = LoggerFactory.getLogger(SuiteBatchStatus::class.java)

    /**
     * Set to false by started and to true by finishEverything; no other method here changes it.
     */
    var finished: Boolean = false
    /**
     * Stays null until started is called with the expected number of files.
     */
    var totalNumberOfFiles : Int? = null

    /**
     * Entries added through getReferencePackage are unique per package name, because that method
     * searches before it adds.
     */
    var packages: MutableList<PackageBatchStatus> = mutableListOf()

    var failToBuild: Boolean = false // Set when building the test code fails

    /**
     * Local wall-clock time of the most recent event, in the system default zone; each event
     * method ends by refreshing it.
     */
    var lastUpdate: LocalDateTime? = null

    /**
     * Finds or creates the package entry, so this is a valid first event for a class whose package
     * has not been seen yet.
     */
    fun startAnalyzeClass(testClassName: String, sourceClassName: String) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = getReferencePackage(packageName)
        reference.startAnalyzeTestClass(className, sourceClassName)
        updateLastUpdateTime()
    }

    /**
     * Like startAnalyzeClass, this creates the package entry if it is missing, so an analysis
     * error can be recorded even if no start event came first.
     */
    fun finishErrorAnalyzeClass(testClassName: String, error: GenerationError) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = getReferencePackage(packageName)
        reference.finishErrorAnalyzeClass(className, error)
        updateLastUpdateTime()
    }

    /**
     * Runs the full start path first, so the class entry exists inside its package before that
     * entry is marked skipped.
     */
    fun skipAnalyzeClass(testClassName: String, sourceClassName: String) {
        startAnalyzeClass(testClassName, sourceClassName)
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // This lookup finds the entry that startAnalyzeClass has just found or created, so it
        // cannot add a second package.
        val reference = getReferencePackage(packageName)
        reference.skipAnalyzeClass(className)
        updateLastUpdateTime()
    }

    /**
     * Only the class's own package receives the timeout, so a class with the same simple name in
     * another package keeps its state.
     */
    fun finishTimeoutAnalyzingClass(testClassName: String) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // A filter is used here rather than a lookup; if no package matches, nothing is marked and
        // nothing is logged, but lastUpdate still changes.
        packages.filter { it.packageName == packageName }.forEach {
            it.timeoutGenerationClass(className)
        }
        updateLastUpdateTime()
    }

    fun finishAnalyzeClass(testClassName: String, highComplexityMethods: List<String>) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // This does not create the package, so a class whose analysis was never started is logged
        // as an error and the event is dropped.
        val reference = packages.find { it.packageName == packageName }
        if (reference == null) {
            log.error("Fail to find data related to $testClassName on batch execution (finishAnalyzeClass)")
            // An early return skips updateLastUpdateTime, so a dropped event leaves lastUpdate
            // unchanged.
            return
        }

        reference.finishAnalyzeTestClass(className, highComplexityMethods)
        updateLastUpdateTime()
    }

    fun startGenerateTestCode(testClassName: String, completeTestClassName: String, numberOfMethods: Int, numberOfTestCases: Int, testCases: List<TestCase>) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // Same rule as finishAnalyzeClass: the package must already exist, or the event is logged
        // and dropped.
        val reference = packages.find { it.packageName == packageName }
        if (reference == null) {
            log.error("Fail to find data related to $testClassName on batch execution (startGenerateTestCode)")
            return
        }

        reference.startGenerateTestCode(className, completeTestClassName, numberOfMethods, numberOfTestCases, testCases)
        updateLastUpdateTime()
    }

    fun finishErrorGeneration(testClassName: String, error: GenerationError) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // An unknown package is logged and the error is not recorded anywhere else.
        val reference = packages.find { it.packageName == packageName }
        if (reference == null) {
            log.error("Fail to find data related to $testClassName on batch execution (finishErrorGeneration)")
            return
        }
        reference.errorGenerationClass(className, error)
        updateLastUpdateTime()
    }

    fun finishGenerateTestCode(testClassName: String,
                               pathsUsedLLM: List<String>,
                               pathsGroupedByProver: Map<Prover, List<String>>) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        // The paths and the map stored here are read later by numberOfLLMUsages and
        // numberTestCasesSolvedByLLM through each test's generation phase.
        val reference = packages.find { it.packageName == packageName }
        if (reference == null) {
            log.error("Fail to find data related to $testClassName on batch execution (finishGenerateTestCode)")
            return
        }

        reference.finishGenerateTestCode(className, pathsUsedLLM, pathsGroupedByProver)
        updateLastUpdateTime()
    }

    /**
     * Building is suite-wide, so every package gets the start event and no class name is needed.
     */
    fun startBuildTestCode() {
        packages.forEach {
            it.startBuildTestCode()
        }
        updateLastUpdateTime()
    }

    /**
     * The build result is reported per class, so the package must already exist from an earlier
     * analysis event.
     */
    fun finishBuildTestCode(testClassName: String, success: Boolean) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = packages.find { it.packageName == packageName }
        if (reference == null) {
            log.error("Fail to find data related to $testClassName on batch execution (finishBuildTestCode)")
            return
        }
        reference.finishBuildTestCode(className, success)
        updateLastUpdateTime()
    }

    /**
     * Marks every package as failed and also sets the suite-level failToBuild flag, which stays
     * true because no method here resets it.
     */
    fun errorBuildingTestCode() {
        packages.forEach {
            it.errorBuildingTestCode()
        }
        failToBuild = true
        updateLastUpdateTime()
    }

    fun testExecutionStarted(testClassName: String, testName: String, hasTodo: Boolean, status: TestExecutionStatus) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = packages.find { it.packageName == packageName }
        // Unlike the generation-phase methods, an unknown package is ignored here without a log
        // line, yet lastUpdate is still refreshed.
        reference?.addTestMethod(className, testName, hasTodo, status)
        updateLastUpdateTime()
    }

    fun testExecutionUpdated(testClassName: String, testName: String, status: TestExecutionStatus) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = packages.find { it.packageName == packageName }
        // Same silent skip when the package is missing.
        reference?.updateTestMethod(className, testName, status)
        updateLastUpdateTime()
    }

    fun testExecutionFinished(testClassName: String, testName: String, status: TestExecutionStatus) {
        val packageName = ClassUtil.extractPackageName(testClassName)
        val className = ClassUtil.extractClassName(testClassName)
        val reference = packages.find { it.packageName == packageName }
        // Same silent skip when the package is missing.
        reference?.finishTestMethod(className, testName, status)
        updateLastUpdateTime()
    }

    /**
     * Resets finished but does not clear packages, so entries from earlier events on this instance
     * remain.
     */
    fun started(numberOfFiles: Int) {
        totalNumberOfFiles = numberOfFiles
        finished = false
        updateLastUpdateTime()
    }

    /**
     * The flag is set before the cascade, so it reads true while the packages are still being
     * finished.
     */
    fun finishEverything() {
        finished = true
        packages.forEach {
            it.finishEverything()
        }
        updateLastUpdateTime()
    }

    /**
     * Counts test class entries, one per class that reached an analysis event, whatever its
     * outcome.
     */
    val numberOfSourceFilesProcessed: Int get() {
        return packages.sumOf { it.tests.size }
    }

    /**
     * A missing generation phase counts as not completed, so only classes whose generation
     * finished are counted.
     */
    val numberTestFilesCreated: Int get() {
        return packages.sumOf { packageIt ->
            packageIt.tests.count { it.phases.generationPhase?.completed == true }
        }
    }

    /**
     * Gives the same total as numberOfTestCases() with no argument.
     */
    val numberTestCasesCreated: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.size
            }
        }
    }

    val numberTestExecutionSuccess: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.status == TestExecutionStatus.SUCCESS }
            }
        }
    }

    val numberTestExecutionSkipped: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.status == TestExecutionStatus.SKIPPED }
            }
        }
    }

    val numberTestCasesWithTodoAndSkipped: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.hasTodo && it.status == TestExecutionStatus.SKIPPED }
            }
        }
    }

    val numberTestCasesWithTodoAndSuccess: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.hasTodo &&  it.status == TestExecutionStatus.SUCCESS }
            }
        }
    }

    val numberTestCasesWithTodoAndFailed: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.hasTodo && it.status == TestExecutionStatus.FAILED }
            }
        }
    }

    /**
     * TIMEOUT is counted separately by numberTestExecutionTimeout, not here.
     */
    val numberTestExecutionFailed: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.status == TestExecutionStatus.FAILED }
            }
        }
    }

    val numberTestExecutionTimeout: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.status == TestExecutionStatus.TIMEOUT }
            }
        }
    }

    /**
     * Each override passes the full package list to a helper in BaseBatchStatus, so the result
     * always reflects the current tree.
     */
    override val executionStatus: TestExecutionStatus
        get() = extractStatus(packages)

    override val compilationError: Boolean
        get() = extractCompilationError(packages)

    override val withoutCompilationError: Boolean
        get() = extractWithoutCompilationError(packages)

    override val timeoutError: Boolean
        get() = extractTimeoutError(packages)

    override val generationError: GenerationError?
        get() = extractGenerationError(packages)

    /**
     * With no packages, or a package with no tests, all() is true, so an empty suite reads as
     * skipped.
     */
    override val skipped: Boolean
        get() = packages.all { packageRef ->
            packageRef.tests.all { test ->
                test.skipped
            }
        }

    fun numberOfTestCases(): Int {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.size
            }
        }
    }

    /**
     * A general form of the fixed-status counters above; for example, passing SUCCESS gives the
     * same value as numberTestExecutionSuccess.
     */
    fun numberOfTestCases(status: TestExecutionStatus): Int {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.methods.count { it.status == status }
            }
        }
    }

    /**
     * Adds up every path that used the LLM; a test with no generation phase or no path list adds
     * 0.
     */
    val numberOfLLMUsages: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                test.phases.generationPhase?.pathsUsedLLM?.size ?: 0
            }
        }
    }

    /**
     * Reads only the Prover.LLM group of each test's map; a missing phase, map or group adds 0.
     */
    val numberTestCasesSolvedByLLM: Int get() {
        return packages.sumOf { packageRef ->
            packageRef.tests.sumOf { test ->
                (test.phases.generationPhase?.pathsGroupedByProver ?: emptyMap())[Prover.LLM]?.size ?: 0
            }
        }
    }

    /**
     * CREATED is treated as the state before execution, so any other status on any method means
     * execution has begun.
     */
    fun hasStartedTestCases(): Boolean {
        return packages.any { packageRef ->
            packageRef.tests.any { test ->
                test.methods.any { it.status != TestExecutionStatus.CREATED }
            }
        }
    }

    /**
     * Class-level lists use the form "package.Class", joining the package entry's name and the
     * test's class name with a dot.
     */
    fun testsWithError(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.mapNotNull { test ->
                if (test.generationError != null) {
                    "${packageRef.packageName}.${test.className}"
                } else {
                    null
                }
            }
        }
    }

    /**
     * Lists classes whose own compilationError flag is true.
     */
    fun testsCompilationError(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.mapNotNull { test ->
                if (test.compilationError) {
                    "${packageRef.packageName}.${test.className}"
                } else {
                    null
                }
            }
        }
    }
    /**
     * Uses the class-level executionStatus, so a class is listed only when its aggregate result is
     * SUCCESS.
     */
    fun testsPassed(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.mapNotNull { test ->
                if (test.executionStatus == TestExecutionStatus.SUCCESS) {
                    "${packageRef.packageName}.${test.className}"
                } else {
                    null
                }
            }
        }
    }

    /**
     * Method-level lists use the form "package.Class::method".
     */
    fun allTestCases(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.map { method ->
                    "${packageRef.packageName}.${test.className}::${method.methodName}"
                }
            }
        }
    }

    fun testsCasesPassed(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.executionStatus == TestExecutionStatus.SUCCESS }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Same selection as numberTestCasesWithTodoAndSkipped, returned as names.
     */
    fun testsCasesWithTodoAndSkipped(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.hasTodo && it.status == TestExecutionStatus.SKIPPED }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Same selection as numberTestCasesWithTodoAndSuccess, returned as names.
     */
    fun testsCasesWithTodoAndSuccess(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.hasTodo && it.status == TestExecutionStatus.SUCCESS }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Same selection as numberTestCasesWithTodoAndFailed, returned as names.
     */
    fun testsCasesWithTodoAndFail(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.hasTodo && it.status == TestExecutionStatus.FAILED }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Lists classes whose skipped flag is set, at class level.
     */
    fun testsSkipped(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.mapNotNull { test ->
                if (test.skipped) {
                    "${packageRef.packageName}.${test.className}"
                } else {
                    null
                }
            }
        }
    }

    /**
     * Lists single methods whose executionStatus is SKIPPED.
     */
    fun testsCasesSkipped(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.executionStatus == TestExecutionStatus.SKIPPED }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Timeouts are grouped with failures in this list.
     */
    fun testsFailed(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.mapNotNull { test ->
                if (test.executionStatus == TestExecutionStatus.FAILED || test.executionStatus == TestExecutionStatus.TIMEOUT) {
                    "${packageRef.packageName}.${test.className}"
                } else {
                    null
                }
            }
        }
    }

    /**
     * As in testsFailed, a TIMEOUT method is listed as failed.
     */
    fun testsCasesFailed(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.executionStatus == TestExecutionStatus.FAILED || it.executionStatus == TestExecutionStatus.TIMEOUT }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}"
                    }
            }
        }
    }

    /**
     * Excludes only FAILED, SUCCESS and SKIPPED, so any other status, such as CREATED or TIMEOUT,
     * is listed, with the raw status appended in parentheses.
     */
    fun testsCasesNotClassified(): List<String> {
        return packages.flatMap { packageRef ->
            packageRef.tests.flatMap { test ->
                test.methods.filter { it.executionStatus != TestExecutionStatus.FAILED && it.executionStatus != TestExecutionStatus.SUCCESS && it.executionStatus != TestExecutionStatus.SKIPPED }
                    .map { method ->
                        "${packageRef.packageName}.${test.className}::${method.methodName}(${method.status})"
                    }
            }
        }
    }

    /**
     * all() on an empty list is true, so a suite with no packages reports that everything had a
     * compilation error.
     */
    fun allCompilationError(): Boolean {
        return packages.all {
            it.compilationError
        }
    }

    /**
     * Also true when there are no packages.
     */
    fun allSkipped(): Boolean {
        return packages.all {
            it.skipped
        }
    }

    /**
     * False when there are no packages.
     */
    fun hasFilesWithoutCompilationError(): Boolean {
        return packages.any {
            it.withoutCompilationError
        }
    }

    /**
     * True only while some test has a build phase that exists and is not completed; a test whose
     * build phase is null does not count.
     */
    fun isBuilding(): Boolean {
        return packages.any { packageIt ->
            packageIt.tests.any { test ->
                test.phases.buildPhase?.completed == false
            }
        }
    }

    /**
     * Checks only for package entries, not for tests inside them.
     */
    fun isEmpty(): Boolean {
        return packages.isEmpty()
    }

    override fun toString(): String {
        return "SuiteBatchStatus(totalNumberOfFiles=$totalNumberOfFiles, packages=$packages, lastUpdated=$lastUpdate)"
    }

    /**
     * Find-or-create: returns the existing entry for the package name, or appends a new
     * PackageBatchStatus and returns it, so no name is added twice through this path.
     */
    private fun getReferencePackage(packageName: String): PackageBatchStatus {
        val reference = packages.find { it.packageName == packageName }
        return if (reference != null) {
            reference
        } else {
            val pkg = PackageBatchStatus(packageName)
            packages.add(pkg)
            pkg
        }
    }

    private fun updateLastUpdateTime() {
        // Turns the current epoch milliseconds into a local date-time in the system default zone.
        this.lastUpdate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())
            .toLocalDateTime()
    }

}
