/*
 * Runs one Java test file through Bazel by first syncing that file and then, once the sync
 * succeeds, building and launching a run configuration for it. runBazelTest stores a success
 * callback on the shared sync-callbacks instance and only then starts the partial sync, so the
 * callback is in place before the sync finishes. The callback waits for indexing to end, creates a
 * temporary test configuration from the file's class, adds a JVM flag that allows the security
 * manager, and executes it. runTests uses only the first file in the list and returns null rather
 * than an execution handle.
 */
package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.unit.plugin.bazel.IxnevioBazelSyncCallbacks
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.util.BazelUtil

import com.google.idea.blaze.base.run.BlazeCommandRunConfiguration
import com.google.idea.blaze.base.run.producers.TestContextRunConfigurationProducer
import com.google.idea.blaze.base.run.state.BlazeCommandRunConfigurationCommonState
import com.intellij.execution.RunManager
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile

import java.util.stream.Collectors

class BazelJavaTestRunHandler(
    project: Project,
    module: Module
) : TestRunHandler(project, module) {
    override fun runTests(testFiles: List<VirtualFile>, listener: SuiteTestExecutionListener): SuiteTestExecution? {
        // first() throws on an empty list, and any files after the first are ignored.
        runBazelTest(testFiles.first(), listener)
        return null
    }

    private fun runBazelTest(testFile: VirtualFile, suiteTestExecutionListener: SuiteTestExecutionListener) {
        // Assigning successCallback replaces whatever callback the shared instance held, so a
        // second call made before the first sync completes takes over the callback.
        IxnevioBazelSyncCallbacks.getInstance().successCallback = {
            DumbService.getInstance(project).runWhenSmart {
                val testExecutor = DefaultRunExecutor.getRunExecutorInstance()

                // This takes the first registered TestContextRunConfigurationProducer; first()
                // throws NoSuchElementException if none is registered.
                val testContextProducer = RunConfigurationProducer.getProducers(project).stream()
                    .filter { it is TestContextRunConfigurationProducer}
                    .map{it as TestContextRunConfigurationProducer }
                    .collect(Collectors.toList())
                    .first()

                // The !! throws if no default class can be resolved for the test file.
                val classesToTest = listOf(getDefaultPsiClassForVirtualFile(project, testFile)!!)

                val testExecution = SuiteTestExecution(project, classesToTest, suiteTestExecutionListener)


                // Building a configuration from a PSI context reads PSI, so it runs inside a read
                // action; the cast throws if the producer yields null.
                val configurationFromContext =
                    ApplicationManager.getApplication().runReadAction(
                        Computable {
                            if (testContextProducer != null) {
                                testContextProducer.createConfigurationFromContext(
                                    ConfigurationContext(classesToTest.first())
                                )
                            } else null
                        }) as ConfigurationFromContext
                // The settings are marked temporary before they are registered, so RunManager
                // treats them as a throwaway entry rather than a saved configuration.
                configurationFromContext.configurationSettings.isTemporary = true
                RunManager.getInstance(project).addConfiguration(configurationFromContext.configurationSettings)
                val executionEnvironment =
                    ExecutionEnvironmentBuilder.create(testExecutor, configurationFromContext.configurationSettings)
                        .build()

                val configuration = configurationFromContext.configuration
                // Both casts assume that the producer made a Blaze command configuration whose
                // handler state is the common state type, and they throw otherwise.
                val bazelConfiguration = configuration as BlazeCommandRunConfiguration
                val handlerState: BlazeCommandRunConfigurationCommonState =
                    bazelConfiguration.handler.state as BlazeCommandRunConfigurationCommonState
                // Get the existing flags and add the jvmopt for security manager.
                val allFlags = handlerState.blazeFlagsState.getRawFlags().toMutableList()
                // The flag list is written back into the configuration's own flag state before the
                // runner executes it.
                handlerState.blazeFlagsState.setRawFlags(addSecurityManagerAllowFlag(allFlags))
                executionEnvironment.runner.execute(executionEnvironment)
            }
        }

        // Sync the bazel project and upon completion of the sync, add Run Configuration and run it
        BazelUtil.runPartialSyncOnFile(project, testFile)
    }

    /**
     * Adds the flag only if that exact string is absent, so repeated runs don't stack it; for
     * example ["--config=x"] becomes ["--config=x", "--jvmopt=-Djava.security.manager=allow"]. The
     * list passed in is changed and returned.
     */
    private fun addSecurityManagerAllowFlag(flags: MutableList<String>): List<String> {
        if (!flags.contains("--jvmopt=-Djava.security.manager=allow")) {
            flags.add("--jvmopt=-Djava.security.manager=allow")
        }
        return flags
    }

    override fun cancel() {
        TODO("Not yet implemented")
    }
}
