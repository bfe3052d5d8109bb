/*
 * Runs the tests in a list of files as one JUnit run and returns the suite that tracks them. It
 * resolves each file to a class and builds a SuiteTestExecution, which the listener is told about.
 * It then turns the applicable suite methods into locations for a JUnit test-discovery profile and
 * starts that profile on an IxnevioJavaProgramRunner. The runner is kept so cancel can kill the
 * process.
 */
package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import com.intellij.execution.PsiLocation
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.junit.TestsPattern
import com.intellij.execution.junit.testDiscovery.JUnitTestDiscoveryConfigurationProducer
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.testDiscovery.TestDiscoveryConfigurationProducer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiJavaFile
import java.util.stream.Collectors

class JavaTestRunHandler(project: Project, module: Module) : TestRunHandler(project, module) {

    /**
     * Set by runTests; cancel is a no-op before the first run.
     */
    private var runner: IxnevioJavaProgramRunner? = null

    override fun runTests(testFiles: List<VirtualFile>, listener: SuiteTestExecutionListener): SuiteTestExecution? {
        val executor = DefaultRunExecutor.getRunExecutorInstance()
        // Keeps only test-discovery producers, because the profile is built with their
        // createProfile from an array of locations.
        val producers = RunConfigurationProducer.getProducers(project)
                .stream()
                .filter { it is TestDiscoveryConfigurationProducer }
                .map { it as TestDiscoveryConfigurationProducer }
                .collect(Collectors.toList())
        // Throws NoSuchElementException if no JUnit test-discovery producer is registered.
        val junitProducer = producers.first { it is JUnitTestDiscoveryConfigurationProducer }
        // PSI lookups need a read action. Files that resolve to no class are dropped by
        // mapNotNull.
        val allClasses = ApplicationManager.getApplication().runReadAction(Computable {
            testFiles.mapNotNull { getDefaultPsiClassForVirtualFile(project, it) }
        })
        // If no file yields a class, it returns null before listener.suiteStarted, so the listener
        // hears nothing.
        if (allClasses.isEmpty()) {
            return null
        }

        // This class supplies the configuration context and the package name for the whole run.
        val firstClass = allClasses.first()

        val suite = SuiteTestExecution(project, allClasses, listener)
        listener.suiteStarted(suite)

        val locations = ApplicationManager.getApplication().runReadAction(Computable {
            // Methods the JUnit producer rejects are left out. For example, with five suite
            // methods of which two are applicable, the profile gets two locations.
            suite.getMethods().filter { ApplicationManager.getApplication().runReadAction(Computable { junitProducer.isApplicable(PsiLocation(it)) }) }
                    .map { PsiLocation(it) }.toTypedArray()
        })
        val configurationContext = ConfigurationContext(firstClass)
        // Names the profile "Ixnevio" and ties it to this handler's module.
        val profile = junitProducer.createProfile(locations, module, configurationContext, "Ixnevio")
        val env = ExecutionEnvironmentBuilder.create(project, executor, profile).build()
        val packageName = ApplicationManager.getApplication().runReadAction(Computable {
            (firstClass.containingFile as PsiJavaFile).packageName
        })
        val state = ApplicationManager.getApplication().runReadAction(Computable {
            env.state as TestsPattern
        })
        // Clearing the before-run tasks means the run starts without the configuration's usual
        // pre-launch steps.
        state.configuration.setBeforeRunTasks(emptyList())
        state.configuration.persistentData.PACKAGE_NAME = packageName
        val runner = IxnevioJavaProgramRunner()
        // Stored before execute so cancel can reach this run.
        this.runner = runner
        // Returns the suite right after starting, so the caller tracks progress through the
        // listener and suite.
        runner.execute(env)
        return suite
    }

    override fun cancel() {
        runner?.cancel()
    }
}
