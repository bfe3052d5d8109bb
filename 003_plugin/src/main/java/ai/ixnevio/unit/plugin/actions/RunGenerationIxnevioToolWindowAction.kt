package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.actions.listeners.TargetSuiteTestExecutionListenerImpl
import ai.ixnevio.unit.plugin.actions.listeners.TargetTestGeneratorListenerImpl
import ai.ixnevio.unit.plugin.data.TargetGenerationConfig
import ai.ixnevio.unit.plugin.generator.TargetTestGenerator
import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.listeners.BatchExecutionListener
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.services.BatchGenerationViewService
import ai.ixnevio.unit.plugin.test.generated.TestRunner
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.util.CompilerUtil
import ai.ixnevio.unit.plugin.util.buildModule
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.compiler.CompileContext
import com.intellij.openapi.compiler.CompilerManager
import com.intellij.openapi.compiler.CompilerMessageCategory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import org.slf4j.LoggerFactory

/**
 * Runs every generation, one-shot or batch, in the "Ixnevio" tool window: the targets' modules are
 * built, the generator analyses each target class and writes its test, then the written tests are
 * built and run (a failed module build ends the run as a compilation error), and each phase
 * reaches the view through BatchGenerationViewService. "Stop execution" cancels the generator and
 * the test run.
 */
class RunGenerationIxnevioToolWindowAction(private val project: Project) {

    private val log = LoggerFactory.getLogger(RunGenerationIxnevioToolWindowAction::class.java)
    private val service = project.getService(BatchGenerationViewService::class.java)!!
    private var testRunner: TestRunner? = null
    private var stopped = false

    /**
     * Targets of more than one module are refused by the generator. saveOutput makes the view write
     * its report when the run ends; useCredits spends one bulk-generation credit per test file written.
     */
    fun generate(targets: List<Target>, config: TargetGenerationConfig, saveOutput: Boolean = false, useCredits: Boolean = false) {
        val generator = TargetTestGenerator(project, config)
        val generatorListener = TargetTestGeneratorListenerImpl(project) {
            log.info("Test file written")
            if (useCredits) UsageCreditLimitManager.getInstance().consumeCredits(1)
        }
        generator.addListener(generatorListener)
        val stopListener = object : BatchExecutionListener {
            override fun stopExecution() {
                stopped = true
                generator.cancel()
                testRunner?.cancel()
                service.cancel()
            }
        }
        service.init(saveOutput)
        service.addBatchExecutionListener(stopListener)
        service.show()
        // The classes are analysed from their compiled form, so the modules are built first.
        buildModule(project, targets.map { it.module }.distinct(), { if (!stopped) runGenerator(generator, generatorListener, targets, config, stopListener) }) {
            service.errorBuildingTestCode()
            finish(stopListener)
        }
    }

    private fun runGenerator(generator: TargetTestGenerator, generatorListener: TargetTestGeneratorListenerImpl, targets: List<Target>,
                             config: TargetGenerationConfig, stopListener: BatchExecutionListener) {
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, IxnevioBundle.message("batch_generation_title"), true) {
            override fun run(indicator: ProgressIndicator) {
                generator.generateForTargets(targets, config.type)
                if (stopped) return
                val testFiles = generatorListener.generatedFiles.mapNotNull {
                    LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it)
                }
                ApplicationManager.getApplication().invokeLater {
                    if (testFiles.isEmpty()) {
                        // Nothing to build: the run ends with what the analysis found.
                        generatorListener.finished()
                        finish(stopListener)
                    } else {
                        buildAndRunTests(targets.first().module, testFiles, stopListener)
                    }
                }
            }
        })
    }

    /**
     * The tests are compiled together; a test class with a compile error is not run, the others
     * are run in one suite.
     */
    private fun buildAndRunTests(module: Module, testFiles: List<VirtualFile>, stopListener: BatchExecutionListener) {
        service.startBuildTestCode()
        CompilerManager.getInstance(project).compile(testFiles.toTypedArray()) { aborted: Boolean, _: Int, _: Int, context: CompileContext ->
            ApplicationManager.getApplication().invokeLater {
                if (stopped) return@invokeLater
                val filesWithErrors = context.getMessages(CompilerMessageCategory.ERROR).mapNotNull { it.virtualFile }.toSet()
                if (aborted) {
                    service.errorBuildingTestCode()
                } else {
                    testFiles.forEach { testClassName(it)?.let { name -> service.finishBuildTestCode(name, it !in filesWithErrors) } }
                }
                if (filesWithErrors.isNotEmpty()) {
                    log.error("Following compilation errors found on generated tests: \n" + CompilerUtil.errorMessagesToString(context))
                }
                val testsToRun = testFiles.filter { it !in filesWithErrors }
                if (aborted || testsToRun.isEmpty() || !service.hasFilesWithoutCompilationError()) {
                    service.suiteFinished()
                    finish(stopListener)
                    return@invokeLater
                }
                val testModule = ModulesUtil.getTestModuleForModule(project, module).testModule ?: module
                testRunner = TestRunner(project, testModule)
                val suite = testRunner!!.runTests(testsToRun, TargetSuiteTestExecutionListenerImpl(project) {
                    service.removeBatchExecutionListener(stopListener)
                })
                // A Bazel run starts after its sync and ends the suite through the listener.
                if (suite == null && !ModulesUtil.isBazelModule(testModule)) {
                    service.suiteFinished()
                    finish(stopListener)
                }
            }
        }
    }

    private fun testClassName(testFile: VirtualFile): String? = ApplicationManager.getApplication().runReadAction(Computable {
        getDefaultPsiClassForVirtualFile(project, testFile)?.qualifiedName
    })

    private fun finish(stopListener: BatchExecutionListener) {
        ApplicationManager.getApplication().invokeLater { service.finish() }
        service.removeBatchExecutionListener(stopListener)
    }
}
