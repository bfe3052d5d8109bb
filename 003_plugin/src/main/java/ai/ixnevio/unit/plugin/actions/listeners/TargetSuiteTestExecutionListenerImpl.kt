package ai.ixnevio.unit.plugin.actions.listeners

import ai.ixnevio.unit.plugin.services.BatchGenerationViewService
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecutionListener
import ai.ixnevio.unit.plugin.ui.utils.getMethodHasTodo
import ai.ixnevio.unit.plugin.ui.utils.indexSafe

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

import java.awt.EventQueue

import javax.swing.Timer

class TargetSuiteTestExecutionListenerImpl(val project: Project, private val finishCallback: Runnable) : SuiteTestExecutionListener {

    /**
     * Looked up once, so every event from this listener reaches the same project-level service
     * instance.
     */
    private val service = project.getService(BatchGenerationViewService::class.java)

    override fun init() {
        // Unlike the other events, init calls the service directly on whatever thread invokes it.
        service.init(false)
    }

    override fun suiteStarted(suite: SuiteTestExecution) {
    }

    override fun testStarted(className: String, testName: String, suite: SuiteTestExecution) {
        // Update UI element based on the test execution event
        EventQueue.invokeLater {
            indexSafe(project) {
                val targetClass =
                    JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project))
                if (targetClass != null) {
                    // getMethodHasTodo reads PSI, so it runs inside a read action; its Boolean
                    // becomes the hasTodos argument below.
                    val hasTodos = ApplicationManager.getApplication().runReadAction<Boolean> {
                        getMethodHasTodo(project,className,testName)
                    }
                    service.testStarted(className, testName, hasTodos, suite)
                } else {
                    // Class not resolvable yet; retry shortly
                    Timer(100) { testStarted(className, testName, suite) }.apply {
                        // Each timer fires once; a further retry comes from a new timer created by
                        // the re-entered testStarted call.
                        isRepeats = false
                        start()
                    }
                }
            }
        }
    }

    override fun testStatusUpdated(className: String, testName: String, suite: SuiteTestExecution) {
        // Update UI element based on the test status event
        EventQueue.invokeLater {
            service.testUpdated(className, testName, suite)
        }
    }

    override fun testFinished(className: String, testName: String, suite: SuiteTestExecution) {
        // Update UI element based on the test finished event
        EventQueue.invokeLater {
            service.testFinished(className, testName, suite)
        }
    }

    override fun suiteFinished(suite: SuiteTestExecution) {
        EventQueue.invokeLater {
            // The finish callback runs only after both service calls, so the caller observes the
            // service already finished.
            service.suiteFinished()
            service.finish()
            finishCallback.run()
        }
    }


}
