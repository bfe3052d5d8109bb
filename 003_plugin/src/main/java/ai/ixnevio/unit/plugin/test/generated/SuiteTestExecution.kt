/*
 * Tracks one run of a set of test classes in the IDE's test runner and reports each method's
 * status changes to a SuiteTestExecutionListener. The constructor builds one TestExecution per
 * class, passing each of its methods to addNew, then subscribes to the project's SM test runner
 * events. Each event maps the test proxy to a "Class.method" key through its location URL. The key
 * is checked against statusCache so that repeated events do not notify twice, and the status is
 * written into the matching TestExecution before the listener is told. A five-second Swing timer
 * per started test marks tests that have not finished as TIMEOUT, and finishSuiteExecution stops
 * the timers, reports suiteFinished and disconnects.
 */
package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.utils.indexSafe
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.messages.MessageBusConnection
import javax.swing.Timer
import org.slf4j.LoggerFactory

class SuiteTestExecution(
    val project: Project,
    private val classesToBeTested: List<PsiClass>,
    val listener: SuiteTestExecutionListener
) {
    private val log = LoggerFactory.getLogger(TestGenerationManager::class.java)
    private var connection: MessageBusConnection? = null
    /**
     * Alias for this, needed inside the anonymous listener object and timer lambdas, where a bare
     * this refers to those objects instead.
     */
    private val current: SuiteTestExecution = this

    private var compilationError: Boolean = false

    private val executions = mutableListOf<TestExecution>()
    private val allTimers: MutableList<Timer> = mutableListOf()
    private val allNodes: MutableList<SMTestProxy> = mutableListOf()
    /**
     * Last status reported per "Class.method" key, so an event that repeats the stored status is
     * dropped instead of being sent to the listener again.
     */
    private val statusCache: MutableMap<String, TestExecutionStatus> = mutableMapOf()


    /**
     * Builds a suite with no classes. The primary constructor's init has already connected to the
     * message bus, so the connection is non-null here, and disconnecting it at once means this
     * instance never receives runner events.
     */
    constructor(
        project: Project, compilationError: Boolean = false,
        listener: SuiteTestExecutionListener
    ) : this(project, listOf(), listener) {
        this.compilationError = compilationError
        connection!!.disconnect()
    }

    init {
        classesToBeTested.forEach { psiClass ->
            val execution = TestExecution(psiClass)
            psiClass.methods.forEach {
                execution.addNew(it)
            }
            executions.add(execution)
        }
        // Connect to Suite Test runner
        connection = project.messageBus.connect()
        connection!!.subscribe(SMTRunnerEventsListener.TEST_STATUS,
            object : SMTRunnerEventsAdapter() {

                override fun onSuiteTreeNodeAdded(testProxy: SMTestProxy?) {
                    if (testProxy != null) {
                        allNodes.add(testProxy)
                    }
                }

                override fun onTestStarted(test: SMTestProxy) {

                    // Store in cache that test is running
                    indexSafe(project) {
                        val testName = getTestName(test)
                        // Only the first RUNNING event for a key starts a timeout timer and
                        // notifies the listener, because a duplicate start makes updateCache
                        // return false.
                        if (updateCache(cacheKey(test), TestExecutionStatus.RUNNING)) {
                            createTimerTestTimeout(test)
                            updateTestExecution(test, TestExecutionStatus.RUNNING)
                            listener.testStarted(testName.first, testName.second, current)
                        }
                    }
                }

                override fun onTestFinished(test: SMTestProxy) {
                    indexSafe(project) {
                        // The passed check comes before the ignored check, and any other outcome
                        // counts as a failure.
                        when {
                            test.isPassed -> testSuccess(test)
                            test.isIgnored -> testSkipped(test)
                            else -> testFailed(test)
                        }
                    }
                }

                // A failure can arrive both here and through onTestFinished; the second FAILED for
                // the same key is suppressed by statusCache.
                override fun onTestFailed(test: SMTestProxy) {
                    indexSafe(project) {
                        testFailed(test)
                    }
                }

                override fun onTestIgnored(test: SMTestProxy) {
                    indexSafe(project) {
                        testSkipped(test)
                    }
                }

                override fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy) {
                    finishSuiteExecution()
                }

            })
    }

    private fun cacheKey(test: SMTestProxy): String {
        val testName = getTestName(test)
        return "${testName.first}.${testName.second}"
    }

    private fun testFailed(test: SMTestProxy) {
        if (updateCache(cacheKey(test), TestExecutionStatus.FAILED)) {
            updateTestExecution(test, TestExecutionStatus.FAILED)
            val testName = getTestName(test)
            this.listener.testStatusUpdated(testName.first, testName.second, current)
        }
    }

    private fun testSkipped(test: SMTestProxy) {
        if (updateCache(cacheKey(test), TestExecutionStatus.SKIPPED)) {
            updateTestExecution(test, TestExecutionStatus.SKIPPED)
            val testName = getTestName(test)
            this.listener.testStatusUpdated(testName.first, testName.second, current)
        }
    }

    private fun testSuccess(test: SMTestProxy) {
        if (updateCache(cacheKey(test), TestExecutionStatus.SUCCESS)) {
            updateTestExecution(test, TestExecutionStatus.SUCCESS)
            val testName = getTestName(test)
            this.listener.testStatusUpdated(testName.first, testName.second, current)
        }
    }

    private fun updateCache(name: String, status: TestExecutionStatus): Boolean {
        // True when the key is absent or holds a different status. For example, RUNNING then
        // FAILED returns true, and a second FAILED returns false.
        if (!statusCache.containsKey(name) || statusCache.containsKey(name) && statusCache[name] != status) {
            statusCache[name] = status
            return true
        }
        return false
    }

    /**
     * Methods of all classes, flattened in the order the classes were given to the constructor.
     */
    fun getMethods(): List<PsiMethod> {
        return executions.flatMap { it.methods }.map { it.method }
    }

    fun getExecution(psiClass: PsiClass): TestExecution? {
        return executions.firstOrNull { it.psiClass == psiClass }
    }

    private fun updateTestExecution(test: SMTestProxy, status: TestExecutionStatus) {
        val (psiMethod, execution) = getTestExecution(test)
        // Nothing is updated when the class has no TestExecution or no entry matches the method.
        execution?.methods?.firstOrNull { it.method == psiMethod }?.update(status)
    }

    private fun getTestExecution(test: SMTestProxy): Pair<PsiMethod, TestExecution?> {
        val testName = getTestName(test)
        // PSI lookups run inside read actions. The !! throws if the class name is not found in
        // allScope.
        val psiClass = ApplicationManager.getApplication().runReadAction(Computable<PsiClass> {
            JavaPsiFacade.getInstance(project)
                .findClass(testName.first, GlobalSearchScope.allScope(this.project))!!
        })
        val psiMethod = ApplicationManager.getApplication().runReadAction(Computable<PsiMethod> {
            // Picks the first method with that name, so overloads resolve to whichever comes
            // first, and it throws if no method matches.
            psiClass.methods.first { it.name == testName.second }
        })
        // Null when the resolved class is not one of the classes tracked by this suite.
        val execution = executions.firstOrNull { it.psiClass == psiClass }
        return Pair(psiMethod, execution)
    }

    private fun getTestName(test: SMTestProxy): Pair<String, String> {

        val remainder = test.locationUrl!!.replace("java:test://", "")
        return remainder.split("""/""").let {
            return@let Pair(it[0], it[1])
        }

    }

    private fun createTimerTestTimeout(test: SMTestProxy) {
        indexSafe(project) {
            // Fires after 5000 ms. A Swing Timer repeats by default, so every path in the callback
            // stops it to make it run once.
            val executorTimer = Timer(5000) { event ->
                indexSafe(this@SuiteTestExecution.project) {
                    val (psiMethod, execution) = getTestExecution(test)
                    // The class is not tracked by this suite, so the proxy and its parent are
                    // terminated with no status recorded.
                    if (execution == null) {
                        test.setTerminated()
                        test.parent.setTerminated()
                        (event.source as Timer).stop()
                        return@indexSafe
                    }
                    val status = execution.getStatus(psiMethod)
                    // The test is still not finished five seconds after it started. Its proxy and
                    // parent are marked terminated and TIMEOUT is written through updateStatus,
                    // which does not go through statusCache, before the listener is notified.
                    if (!status.isFinished()) {
                        test.setTerminated()
                        test.parent.setTerminated()
                        execution.updateStatus(psiMethod, TestExecutionStatus.TIMEOUT)
                        val testName = this@SuiteTestExecution.getTestName(test)
                        this@SuiteTestExecution.listener.testStatusUpdated(
                            testName.first,
                            testName.second, current
                        )
                    }
                    // When no tracked method is left unfinished after this timeout, the suite is
                    // closed here, since the runner may send no further events.
                    if (!this@SuiteTestExecution.isExecuting()) {
                        this@SuiteTestExecution.finishSuiteExecution()
                    }
                    (event.source as Timer).stop()
                }
            }
            executorTimer.start()
            allTimers.add(executorTimer)
        }
    }

    private fun finishSuiteExecution() {
        // Timers are stopped first so that no pending timeout fires after suiteFinished has been
        // reported.
        stopAllRunningTimers()
        listener.suiteFinished(current)
        connection!!.disconnect()
    }

    private fun stopAllRunningTimers() {
        allTimers.forEach {
            if (it.isRunning) {
                it.stop()
            }
        }
        allTimers.clear()
    }

    /**
     * True while any method of any class has a status whose isFinished() is false.
     */
    fun isExecuting(): Boolean {
        return executions.any { exec ->
            exec.methods.any { method ->
                !exec.getStatus(method.method).isFinished()
            }
        }
    }

    /**
     * Walks classesToBeTested in order. For each method it passes the class's qualified name and
     * simple name, both read inside read actions, and a class without a TestExecution contributes
     * no entries.
     */
    fun getStatus(): List<TestStatus> {
        return classesToBeTested.flatMap { psiClass ->
            val execution = getExecution(psiClass)
            val packageName = ApplicationManager.getApplication().runReadAction(Computable<String> { psiClass.qualifiedName!! })
            val className = ApplicationManager.getApplication().runReadAction(Computable<String> { psiClass.name!! })
            execution?.methods?.map { executionMethod ->
                TestStatus(
                    packageName,
                    className,
                    executionMethod.method.name,
                    executionMethod.status
                )
            } ?: listOf()
        }
    }
}
