/*
 * Connects a batch test-generation run to its tool-window display. Callers report each phase per
 * test class (analysis, code generation, build, test execution), and the service forwards it to a
 * SuiteBatchStatus that holds the run's state. init must run first, because it creates the suite,
 * opens the tool window and fetches the execution panel. started then begins a Swing timer that
 * redraws the panel from the suite, and suiteFinished, cancel and finish stop it. cancel and
 * finish also null the suite, so reports that arrive afterwards fall through the null checks and
 * are dropped.
 */
package ai.ixnevio.unit.plugin.services

import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.parser.model.Complexity
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.listeners.BatchExecutionListener
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution
import ai.ixnevio.unit.plugin.test.generated.TestExecutionMethod
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationExecutionViewPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationViewToolWindow
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.TestCase
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.ui.utils.getSignatureFromMethod
import ai.ixnevio.unit.plugin.ui.utils.indexSafe

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.wm.ToolWindow
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

import javax.swing.Timer

class BatchGenerationViewService(
    val project: Project
) {

    /**
     * Created only in started, so the stop calls in cancel, finish and suiteFinished do nothing
     * before a run has started.
     */
    private var updateTimer: Timer? = null
    /**
     * Assigned only in init, so calling show, cancel or finish before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolWindow: ToolWindow
    private var executionPanel: BatchGenerationExecutionViewPanel? = null

    /**
     * Null before init and after cancel or finish, and most reporting methods use it as the check
     * for an active run.
     */
    internal var suite: SuiteBatchStatus? = null
    private val listeners = mutableListOf<BatchExecutionListener>()
    /**
     * Kept from init and handed to the panel only in finish.
     */
    private var saveOutput: Boolean = false

    /**
     * The suite must exist before any reporting call, and summary content left by an earlier run
     * is removed so the tool window shows only the new run.
     */
    fun init(saveOutput: Boolean) {
        suite = SuiteBatchStatus()
        toolWindow = BatchGenerationViewToolWindow.Manager.getToolWindow(project)
        toolWindow.show()
        executionPanel = BatchGenerationViewToolWindow.Manager.getExecutionPanel(project)
        executionPanel!!.init()
        this.saveOutput = saveOutput
        BatchGenerationViewToolWindow.Manager.removeSummaryContent(project)
    }

    fun show() {
        toolWindow.show()
    }

    /**
     * If init has not run, suite is null and this returns before the timer exists. Otherwise the
     * timer fires every 100 ms on the Swing thread and calls the no-argument updateExecutionPanel
     * overload.
     */
    fun started(numberOfFiles: Int) {
        BatchGenerationViewToolWindow.Manager.removeSummaryContent(project)
        suite?.started(numberOfFiles) ?: return
        updateExecutionPanel("Starting...")
        executionPanel?.enableStopExecution()
        updateTimer = Timer(100, { updateExecutionPanel() }).apply {
            start()
        }
    }

    fun startAnalyzeClass(testClassName: String, sourceClassName: String) {
        suite?.startAnalyzeClass(testClassName, sourceClassName) ?: return
    }

    fun finishErrorAnalyzeClass(testClassName: String, error: GenerationError) {
        suite?.finishErrorAnalyzeClass(testClassName, error) ?: return
    }

    /**
     * Both the skip case and the already-exists case are recorded through skipAnalyzeClass.
     */
    fun finishSkipAnalyzeClass(testClassName: String, sourceClassName: String) =
        finishClassAlreadyExistsAnalyzeClass(testClassName, sourceClassName)

    fun finishTimeoutAnalyzingClass(testClassName: String) {
        suite?.finishTimeoutAnalyzingClass(testClassName)
    }

    fun finishClassAlreadyExistsAnalyzeClass(testClassName: String, sourceClassName: String) {
        suite?.skipAnalyzeClass(testClassName, sourceClassName)
    }

    /**
     * Only HIGH-complexity methods are passed on, so a class with three methods of which one is
     * HIGH yields a list holding one signature.
     */
    fun finishAnalyzeClass(testClassName: String, classModel: ClassModel) {
        suite?.finishAnalyzeClass(
            testClassName = testClassName,
            highComplexityMethods = classModel.methods
                .filter { it.complexity == Complexity.HIGH }
                .map { it.info.signature }
        ) ?: return
    }

    fun startGenerateTestCode(
        testClassName: String,
        sourceClassName: String,
        inputParameters: TestInputParameters
    ) {
        // Returns before indexSafe so no PSI lookup runs when there is no active run.
        if (suite == null) return
        indexSafe(project) {
            // Builds one TestCase per path that is neither ignored by the system nor deleted, and
            // only when its method resolves to a PSI overload. Unmatched paths map to null and are
            // dropped by filterNotNull. The source class must be found, or psiClass!! throws. The
            // type check is a prefix match, so model type java.util.List matches
            // java.util.List<java.lang.String>.
            val testCases = inputParameters.methods.flatMap { method ->
                method.paths
                    .filter { !it.isIgnoredBySystem && !it.isDeleted }
                    .map { path ->
                        val psiClass = JavaPsiFacade.getInstance(project).findClass(sourceClassName, GlobalSearchScope.everythingScope(project))
                        // Pick the overload whose parameter count matches and whose parameter types start with the model's types
                        val psiMethod = psiClass!!.methods.filter { psiSigMethod -> psiSigMethod.name == method.method.name }
                            .find { psiSigMethod ->
                                psiSigMethod.parameterList.parametersCount == method.method.parametersTypes.size &&
                                    (0 until psiSigMethod.parameterList.parametersCount).all { index ->
                                        psiSigMethod.parameterList.parameters[index].type.canonicalText.startsWith(method.method.parametersTypes[index]!!)
                                    }
                            } ?: return@map null

                        // Passing true and asserting non-null means a resolved method must always
                        // yield a signature here.
                        val signatureFromMethod = getSignatureFromMethod(psiMethod, true)!!
                        val methodSignature = SignatureUtil.generateSignatureFromPsiMethod(psiMethod)
                        TestCase(signatureFromMethod, methodSignature, path.testPathName)

                    }
                    .filterNotNull()
            }


            // numberOfMethods counts every method in inputParameters, while numberOfTestCases
            // counts only resolved, non-ignored paths, so the two can differ. The plain class name
            // is also passed as the complete name.
            suite!!.startGenerateTestCode(
                testClassName = testClassName,
                completeTestClassName = testClassName,
                numberOfMethods = inputParameters.methods.size,
                numberOfTestCases = testCases.size,
                testCases = testCases
            )
        }
    }

    fun finishErrorGeneration(testClassName: String, error: GenerationError) {
        suite?.finishErrorGeneration(testClassName, error) ?: return
    }

    /**
     * Unlike startGenerateTestCode, this does not filter ignored or deleted paths, so every path
     * feeds both collections.
     */
    fun finishGenerateTestCode(testClassName: String, testInputParameters: TestInputParameters) {
        suite?.finishGenerateTestCode(
            testClassName = testClassName,
            pathsUsedLLM = testInputParameters.methods.flatMap { method ->
                method.paths
                    .mapNotNull { path ->
                        if (path.isUsedLLM)
                            path.testPathName
                        else null
                    }
            },
            pathsGroupedByProver = testInputParameters.methods.flatMap { method ->
                method.paths.map {
                    // Paths a and b with prover P1 and c with P2 group as {P1: [a, b], P2: [c]}.
                    it.prover to it.testPathName
                }
            }.groupBy(
                keySelector = { it.first },
                valueTransform = { it.second }
            )
        ) ?: return
    }

    fun startBuildTestCode() {
        suite?.startBuildTestCode() ?: return
    }

    /**
     * Pushes the suite to the panel at once and brings the window forward, without waiting for the
     * timer. The timer itself keeps running.
     */
    fun errorBuildingTestCode() {
        suite?.errorBuildingTestCode() ?: return
        executionPanel?.updateSuite(suite!!)
        executionPanel?.disableStopExecution()
        show()
    }

    fun finishBuildTestCode(testClassName: String, success: Boolean) {
        suite?.finishBuildTestCode(testClassName, success) ?: return
    }

    /**
     * This method and the two after it resolve the test method through suiteOperation, and the
     * suite is updated only if a matching execution is found.
     */
    fun testStarted(testClassName: String, testName: String, hasTodo: Boolean, suiteTest: SuiteTestExecution) {
        suiteOperation(testClassName, testName, suiteTest) {
            suite?.testExecutionStarted(testClassName, testName, hasTodo, it.status)
        }
    }

    fun testUpdated(testClassName: String, testName: String, suiteTest: SuiteTestExecution) {
        suiteOperation(testClassName, testName, suiteTest) {
            suite?.testExecutionUpdated(testClassName, testName, it.status)
        }
    }

    fun testFinished(testClassName: String, testName: String, suiteTest: SuiteTestExecution) {
        suiteOperation(testClassName, testName, suiteTest) {
            suite?.testExecutionFinished(testClassName, testName, it.status)
        }
    }

    /**
     * finishEverything runs before the panel and summary receive the suite, so both see its final
     * state. The suite is not cleared, so finish can still hand it to the panel.
     */
    fun suiteFinished() {
        suite ?: return
        executionPanel?.disableStopExecution()
        suite?.finishEverything()
        executionPanel?.suiteFinished(suite!!)
        BatchGenerationViewToolWindow.Manager.addSummaryContent(project).suiteFinished(suite!!)
        updateTimer?.stop()
    }

    /**
     * Uses two read actions: one finds the test class, and the other finds the execution method
     * whose name equals testName. The class must exist or psiClass!! throws. If no method matches,
     * call is skipped without notice.
     */
    private fun suiteOperation(testClassName: String, testName: String, suiteTest: SuiteTestExecution, call: (TestExecutionMethod) -> Unit) {
        suite ?: return
        indexSafe(project) {
            val psiClass = ApplicationManager.getApplication().runReadAction(Computable {
                JavaPsiFacade.getInstance(project).findClass(testClassName, GlobalSearchScope.everythingScope(project))
            })

            val execution = ApplicationManager.getApplication().runReadAction(Computable {
                suiteTest.getExecution(psiClass = psiClass!!)?.methods?.find { method -> method.method.name == testName }
            })

            execution?.let { call(it) }
        }
    }

    /**
     * show is deferred to the UI thread, and clearing panel and suite makes later phase reports
     * no-ops.
     */
    fun cancel() {
        ApplicationManager.getApplication().invokeLater { toolWindow.show() }
        executionPanel?.cancel()
        executionPanel = null
        suite = null
        updateTimer?.stop()
    }

    /**
     * Requires an active suite: calling this after cancel, or a second time, throws at suite!!.
     */
    fun finish() {
        ApplicationManager.getApplication().invokeLater { toolWindow.show() }
        executionPanel?.finish(suite!!, saveOutput)
        executionPanel = null
        suite = null
        updateTimer?.stop()
    }

    /**
     * On a timer tick after cancel or finish, executionPanel is already null, so the safe call
     * skips the line and suite!! is never evaluated.
     */
    private fun updateExecutionPanel() {
        executionPanel?.updateSuite(suite!!)
    }

    /**
     * Used only by started, after its null check on suite, so the panel is expected to be set by
     * init.
     */
    private fun updateExecutionPanel(status: String) {
        executionPanel!!.updateStatus(status)
    }

    /**
     * Returns false when no run is active.
     */
    fun hasFilesWithoutCompilationError() = suite?.hasFilesWithoutCompilationError() ?: false

    /**
     * Calls stopExecution on each registered listener in the order they were added.
     */
    fun triggerStopExecution() {
        listeners.forEach { it.stopExecution() }
    }

    /**
     * A plain list keeps duplicates, so a listener added twice is told to stop twice, and one
     * remove call drops only one entry.
     */
    fun addBatchExecutionListener(listener: BatchExecutionListener) {
        listeners.add(listener)
    }

    fun removeBatchExecutionListener(listener: BatchExecutionListener) {
        listeners.remove(listener)
    }

}
