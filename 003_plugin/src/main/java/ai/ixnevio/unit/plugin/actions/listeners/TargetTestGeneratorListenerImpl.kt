/*
 * Relays progress events from a batch test-generation run to BatchGenerationViewService, and shows
 * module and initialization problems as error dialogs. Every UI update is queued onto the AWT
 * event thread with invokeLater. The main path is modelLoaded: it picks the testable methods,
 * builds input parameters, reports analysis done, generates and formats the test source, writes it
 * to disk, then reports success or error. initModelLoading must run before modelLoaded, because
 * the elapsed model-creation time is measured from the timestamp it stores. Each successfully
 * written file is added to generatedFiles, and generatedCodeCallback runs once per success.
 */
package ai.ixnevio.unit.plugin.actions.listeners

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.common.util.TestClassUtil
import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrorsDialog
import ai.ixnevio.unit.plugin.generator.TargetTestGeneratorListener
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.processors.IxnevioSourceCodeFormatter
import ai.ixnevio.unit.plugin.services.BatchGenerationViewService
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.utils.indexSafe
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import ai.ixnevio.unit.plugin.util.createDirectoriesAndFile
import ai.ixnevio.unit.plugin.util.getJavaVersion
import ai.ixnevio.unit.plugin.util.getTemplateLibrary
import ai.ixnevio.unit.plugin.util.callWhenIntellijStopProcessing
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils
import ai.ixnevio.unit.plugin.util.extractSignatureOfTestableMethods
import ai.ixnevio.unit.plugin.util.buildInputParameters

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

import java.awt.EventQueue.invokeLater
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.math.RoundingMode
import java.text.DecimalFormat

import org.apache.commons.lang3.exception.ExceptionUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TargetTestGeneratorListenerImpl(
    val project: Project,
    private val generatedCodeCallback: Runnable
) : TargetTestGeneratorListener {

    /**
     * Looked up once at construction; the !! throws if the project provides no
     * BatchGenerationViewService.
     */
    private val service = project.getService(BatchGenerationViewService::class.java)!!
    /**
     * Filled by finishGenerateTestCode on the calling thread, not inside invokeLater, so it grows
     * before the matching UI update runs.
     */
    val generatedFiles = mutableListOf<File>()
    private val log: Logger = LoggerFactory.getLogger(TargetTestGeneratorListenerImpl::class.java)
    /**
     * Stays null until initModelLoading sets it; modelLoaded dereferences it with !!, so calling
     * modelLoaded first throws.
     */
    private var startModelCreationTimestamp: Long? = null

    override fun projectWithoutTestModule() {
        // Swing dialogs must be created on the event dispatch thread, so even this error path is
        // deferred with invokeLater.
        invokeLater(Runnable {
            Messages.showErrorDialog(
                "This module doesn't have a configured test module, if its a multi-module gradle project, please click on the src/main/java folder",
                "Ixnevio AI Error"
            )
        })
    }

    override fun projectHasInitializationErrors(errors: InitializationErrors) {
        invokeLater {
            InitializationErrorsDialog(
                project,
                errors,
                {}
            ).showAndGet()
        }
    }

    override fun moreThanOneModuleSelected() {
        invokeLater {
            Messages.showErrorDialog(
                "Only resources of same module can be selected simultaneously",
                "Ixnevio AI Error"
            )
        }
    }

    override fun started(numberOfFiles: Int) {
        invokeLater {
            service.started(numberOfFiles)
        }
    }

    override fun startAnalyzeClass(testClassName: String, sourceClassName: String) {
        invokeLater {
            service.startAnalyzeClass(testClassName, sourceClassName)
        }
    }

    override fun finishTimeoutAnalyzingClass(testClassName: String) {
        invokeLater {
            service.finishTimeoutAnalyzingClass(testClassName)
        }
    }

    /**
     * Cancellation sends nothing to the view service, unlike the timeout and skip cases.
     */
    override fun finishCancelAnalyzingClass(className: String) {
        //Do nothing
    }

    /**
     * Reported to the view the same way as finishClassNotTestableAnalyzeClass: both call
     * finishSkipAnalyzeClass.
     */
    override fun finishNoTestableMethodAnalyzingClass(testClassName: String, sourceClassName: String) {
        invokeLater {
            service.finishSkipAnalyzeClass(testClassName, sourceClassName)
        }
    }

    override fun finishClassAlreadyExistsAnalyzeClass(testClassName: String, sourceClassName: String) {
        invokeLater {
            service.finishClassAlreadyExistsAnalyzeClass(testClassName, sourceClassName)
        }
    }

    override fun finishClassNotTestableAnalyzeClass(testClassName: String, sourceClassName: String) {
        invokeLater {
            service.finishSkipAnalyzeClass(testClassName, sourceClassName)
        }
    }

    override fun finishErrorAnalyzeClass(testClassName: String, errors: InitializationErrors) {
        invokeLater {
            // Only the first error's message reaches the view; first() throws
            // NoSuchElementException when the error list is empty.
            service.finishErrorAnalyzeClass(
                testClassName,
                errors.get().map { e: InitializationError -> GenerationError(testClassName, e.message) }.first()
            )
        }
    }

    override fun finishAnalyzeClass(testClassName: String, classModel: ClassModel) {
        invokeLater {
            service.finishAnalyzeClass(testClassName, classModel)
        }
    }

    override fun startGenerateTestCode(
        testClassName: String,
        sourceClassName: String,
        inputParameters: TestInputParameters
    ) {
        invokeLater {
            service.startGenerateTestCode(testClassName, sourceClassName, inputParameters)
        }
    }

    override fun finishErrorGenerate(testClassName: String, error: GenerationError) {
        invokeLater {
            service.finishErrorGeneration(testClassName, error)
        }
    }

    override fun finishGenerateTestCode(
        testClassName: String,
        testFile: File,
        heavyFile: Boolean,
        inputParameters: TestInputParameters
    ) {
        // Recorded right away, before the queued view update runs.
        generatedFiles.add(testFile)
        invokeLater {
            service.finishGenerateTestCode(testClassName, inputParameters)
        }
    }

    override fun finished() {
        invokeLater {
            service.suiteFinished()
        }
    }

    override fun initModelLoading(manager: TestGenerationManager) {
        // Wall-clock milliseconds; modelLoaded subtracts this from the current time to decide
        // whether the class is heavy.
        startModelCreationTimestamp = System.currentTimeMillis()
    }

    override fun modelLoaded(
        manager: TestGenerationManager, classModel: ClassModel, testType: TestType, project: Project,
        projectModules: ModuleInfo, classUnderTest: ClassUnderTest, template: UnitTestLibraryTemplate,
        referenceMethod: SignatureInfo?, excludedMethods: Set<String>
    ) {
        // A disposed project gets no callbacks at all, not even a skip or error report.
        if (!project.isDisposed) {
            indexSafe(project) {
                val sourceClassName = classModel.fullClassName
                // The test class name comes from the template's suffix and the class-under-test
                // name; it is dereferenced with !! below.
                val testClassName = TestClassUtil.getTestClassFromTemplateSuffix(template, classUnderTest.className)
                val testableMethods =
                    extractSignatureOfTestableMethods(project, sourceClassName!!, excludedMethods.toList())
                val inputParameters = buildInputParameters(manager, testableMethods, referenceMethod)
                // Generation needs both the model's methods and the selected input methods to be
                // non-empty; otherwise the class is reported as skipped for having no testable
                // method.
                if (classModel.methods.isNotEmpty() && inputParameters.methods.isNotEmpty()) {
                    // These two calls queue their view updates in this order, so the view marks
                    // analysis finished before generation starts.
                    finishAnalyzeClass(testClassName!!, classModel)
                    startGenerateTestCode(testClassName, sourceClassName, inputParameters)
                    val testFile = generateTestContent(
                        manager.lastUsedClassLoader!!.get(),
                        classModel,
                        testType,
                        projectModules,
                        classUnderTest,
                        inputParameters,
                        testClassName
                    )
                    // A null file means generateTestContent has already reported the error through
                    // finishErrorGenerate, so no finish event and no callback follow.
                    if (testFile == null) {
                        return@indexSafe
                    }
                    // Long divided by Double gives fractional seconds. For example, a start at
                    // 10000 ms and a current time of 13500 ms give 3.5 s, which is over 3 and so
                    // counts as heavy.
                    val modelCreationTimeInSeconds = (System.currentTimeMillis() - startModelCreationTimestamp!!) / 1000.toDouble()
                    var heavyFile = false
                    // smartInvokeLater defers saving the parameters until IntelliJ leaves dumb
                    // (indexing) mode, so it may run after the completion report below.
                    DumbService.getInstance(project).smartInvokeLater {
                        manager.inputParameters().save(inputParameters)
                    }
                    // Classes whose model took longer than 3 seconds are flagged as heavy
                    if (modelCreationTimeInSeconds > 3) {
                        // The "#.#" pattern with HALF_UP keeps one decimal for the log; for
                        // example, 3.46 is printed as "3.5".
                        val df = DecimalFormat("#.#")
                        df.roundingMode = RoundingMode.HALF_UP
                        heavyFile = true
                        log.warn("Class taking to much time in model creation " + classModel.fullClassName + "  - " + df.format(modelCreationTimeInSeconds) + "s")
                    }
                    // heavyFile is passed along, but this class's finishGenerateTestCode does not
                    // forward it to the view service.
                    finishGenerateTestCode(testClassName, testFile, heavyFile, inputParameters)
                    // Runs synchronously on this thread, after the view update has been queued but
                    // possibly before it has run.
                    generatedCodeCallback.run()
                } else {
                    finishNoTestableMethodAnalyzingClass(testClassName!!, sourceClassName)
                }
            }
        }
    }

    /**
     * Resolves the target directory, template and test file, creates the file on disk, then
     * generates, formats and writes the test source. It returns the file on success. On any
     * exception during generation or writing it logs the error, reports it with a stack trace and
     * returns null.
     */
    private fun generateTestContent(
        classLoader: ClassLoader,
        classInfo: ClassModel,
        testType: TestType,
        projectModules: ModuleInfo,
        classUnderTest: ClassUnderTest,
        inputParameters: TestInputParameters?,
        testClassName: String
    ): File? {
        val utils = IxnevioCreateTestUtils
        // The directory is built from the module's test folder and the class's package; the !!
        // throws if the module has no test folder.
        val targetDirectory = utils.selectTargetDirectory(projectModules.testFolder!!, classInfo.packageName)
        val template = callWhenIntellijStopProcessing(project) {
            getTemplateLibrary(project, projectModules, testType)
        }
        // This lookup and the file creation below sit outside the try, so failures here propagate
        // out of modelLoaded instead of being reported as generation errors.
        val testFile = TestClassUtil.getTestFile(classInfo.name, targetDirectory.path, template)!!
        createDirectoriesAndFile(testFile)

        return try {
            val testContent = CoreFacadeFactory.getTestGenerationFacade()
                .generate(
                    classLoader,
                    classInfo,
                    inputParameters,
                    template,
                    testFile,
                    null,
                    getJavaVersion(project, classUnderTest)
                )
            // Formatting and writing run inside callWhenIntellijStopProcessing, so the formatter
            // works on the project under the same condition as the template lookup above.
            callWhenIntellijStopProcessing(project) {
                val formatterSourceCode = IxnevioSourceCodeFormatter().formatCode(project, testContent)
                val writer = BufferedWriter(FileWriter(testFile))
                log.info("Writing test for file " + classInfo.name)
                // use closes the writer even when write throws; that exception then reaches the
                // catch below.
                writer.use {
                    it.write(formatterSourceCode)
                    it.flush()
                }
            }
            testFile
        } catch (e: Exception) {
            // Any exception is both logged and sent to the view with its full stack trace;
            // returning null tells modelLoaded to stop without a completion report.
            log.error("Exception generating test for class " + classInfo.name, e)
            finishErrorGenerate(
                testClassName,
                GenerationError(classInfo.name, e.message, ExceptionUtils.getStackTrace(e))
            )
            null
        }
    }
}
