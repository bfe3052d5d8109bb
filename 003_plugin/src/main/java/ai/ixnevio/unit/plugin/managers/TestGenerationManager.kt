/*
 * Coordinates one class under test inside the IDE: it extracts a class model from the module's
 * compiled classpath, keeps the test input parameters in step with that model, and drives
 * generation, review and saving of the matching test file. Work starts in the init block, which
 * wires modules and the generated test and then starts an asynchronous extraction whose result
 * goes through loadModelCallback. Source edits mark the model STALE, cancel any extraction in
 * progress and start a re-check, which either reloads quietly or publishes a banner asking for a
 * reload or a review. Extraction, reconciliation, generation and parameter solving all share
 * lastUsedClassLoader, so at least one extraction has to reach class-loader creation before those
 * calls work. Cancellation is tracked by both an executor pair and a counter, so a run that began
 * before a cancel drops its result.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.common.util.SavedTestInputParametersUtil
import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.MethodInfo
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.extractor.input.parameter.reconciliator.ReconciliatorChanges
import ai.ixnevio.core.facade.ModelCreatorRunnable
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.parser.ClassModelCreationStrategyType
import ai.ixnevio.core.parser.asm.ClassInformation
import ai.ixnevio.core.parser.asm.d
import ai.ixnevio.core.parser.asm.util.IxnevioCantFindClassException
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.reconciliator.review.SourceCodeChangeSummary
import ai.ixnevio.core.reconciliator.review.SourceCodeChangeSummaryHandler
import ai.ixnevio.core.reconciliator.review.SourceCodeChangeSummaryType
import ai.ixnevio.unit.plugin.IxnevioBundle.message
import ai.ixnevio.unit.plugin.base.FileChangeBus
import ai.ixnevio.unit.plugin.base.FileChangedListener
import ai.ixnevio.unit.plugin.base.FileRenamedListener
import ai.ixnevio.unit.plugin.base.IxnevioDirectory
import ai.ixnevio.unit.plugin.base.IxnevioDirectoryChangeListener
import ai.ixnevio.unit.plugin.classloader.PluginClassLoader
import ai.ixnevio.unit.plugin.listeners.ModelLoadListener
import ai.ixnevio.unit.plugin.listeners.IxnevioDataListener
import ai.ixnevio.unit.plugin.listeners.SavedParametersChangeListener
import ai.ixnevio.unit.plugin.listeners.TestExecutionAdapter
import ai.ixnevio.unit.plugin.listeners.TestExecutionListener
import ai.ixnevio.unit.plugin.listeners.TestSavedListener
import ai.ixnevio.unit.plugin.models.FullQualifiedClassNameInfo
import ai.ixnevio.unit.plugin.modules.ModuleLibraries
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.processors.IxnevioSourceCodeFormatter
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.test.generated.ClassModelState
import ai.ixnevio.unit.plugin.test.generated.GeneratedTest
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution
import ai.ixnevio.unit.plugin.test.input.InspectorTestInputParametersStats
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.test.source.ClassUnderTestChanged
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.topics.LaunchingError
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.ui.comparision.SaveListener
import ai.ixnevio.unit.plugin.ui.comparision.TestContentComparisonDialog
import ai.ixnevio.unit.plugin.ui.dialog.ModelExtractionDialog
import ai.ixnevio.unit.plugin.ui.dialog.ReviewChangesDialog
import ai.ixnevio.unit.plugin.ui.utils.indexSafe
import ai.ixnevio.unit.plugin.ui.utils.showErrorMessageToBannerPanel
import ai.ixnevio.unit.plugin.util.Constants.Companion.MODEL_CREATION_TIMEOUT
import ai.ixnevio.unit.plugin.util.getJavaVersion

import com.intellij.history.integration.IdeaGateway
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile

import java.awt.event.ActionListener
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import org.apache.commons.lang3.tuple.Pair
import org.slf4j.LoggerFactory
import org.slf4j.MDC

class TestGenerationManager(
    internal val project: Project,
    internal val classUnderTest: ClassUnderTest,
    private val unitTestLibraryTemplate: UnitTestLibraryTemplate,
    private val executeTests: Boolean = true,
    val batchMode: Boolean = false,
    private val errorNotifier: ErrorNotifier = DefaultErrorNotifier(),
    modelListener: ModelLoadListener? = null
) {
    /**
     * Points at this same instance and is returned by getCurrent.
     */
    private val current: TestGenerationManager = this

    /**
     * Null until the first successful loadModelCallback; after that it is replaced on each load
     * and passed along as the old model of the next extraction.
     */
    var classModel: ClassModel? = null
    private var modelClassName: FullQualifiedClassNameInfo? = null
    /**
     * Compares an old and a new class model in reviewChanges to list new, obsolete and updated
     * test methods.
     */
    private var sourceCodeChangeSummaryHandler = SourceCodeChangeSummaryHandler()
    /**
     * Changes from the most recent reconciliation; read by methodAddedInRecentChange and
     * generateTestForAll, and set back to null once a generated test is saved.
     */
    private var lastChanges: ReconciliatorChanges? = null

    fun getClassUnderTest() = classUnderTest
    fun getCurrent() = current

    /**
     * Assigned in init(), which runs from the init block before any other method can use it.
     */
    lateinit var moduleLibraries: ModuleLibraries
    private lateinit var mainModule: Module
    private lateinit var testModule: Module

    /**
     * Built with the integration-test flag from the template, which must already be set;
     * constructor properties are, because initializers run in declaration order.
     */
    internal var inputParametersManager: InputParametersManager = InputParametersManager(project, isIntegrationTest(), batchMode)
    var generatedTest: GeneratedTest? = null

    private val modelLoadListener = mutableListOf<ModelLoadListener>()
    private val fileChangeBus = FileChangeBus(project)

    /**
     * Runnable and future of the model creation in progress, kept so cancelJobs can stop both; it
     * is cleared by cancelJobs or after a successful get.
     */
    private var modelCreatorExecutor: Pair<ModelCreatorRunnable, Future<ClassModel>>? = null
    private var savedParametersChangeListeners = mutableListOf<SavedParametersChangeListener>()
    private var testSavedListeners = mutableListOf<TestSavedListener>()

    private val log = LoggerFactory.getLogger(TestGenerationManager::class.java)
    private val testGeneration = CoreFacadeFactory.getTestGenerationFacade()
    /**
     * Null before the first extraction; extractModel reuses the cached model for any value other
     * than null or STALE.
     */
    private var classModelState: ClassModelState? = null
    var lastUsedClassLoader: PluginClassLoader? = null
    /**
     * Whole seconds of the last model creation; isHeavyModel uses it to decide whether a reload
     * shows a progress dialog.
     */
    private var previousModelCreationTimeInSeconds: Long? = null
    private var isCancelled = false
    @Volatile
    private var cancelCount = 0
    private var ixnevioDirectory: IxnevioDirectory = IxnevioDirectory(project)

    /**
     * Order matters: modules and the generated test are set up first, and the optional listener is
     * registered before load() so it also receives initModelLoading and indexAfterLoad for the
     * first load.
     */
    init {
        testGeneration.clearJavaParserCache()
        init()
        if (modelListener != null) {
            modelLoadListener.add(modelListener)
        }
        load()
        listenChangesOnClassUnderTest()
    }

    /**
     * Looks up the main and test modules for the class file; both the module pair and its test
     * module must exist, or the non-null assertions throw while the manager is being built.
     */
    private fun init() {
        val projectModules = ModulesUtil.getTestModuleForFile(project, classUnderTest.virtualFile)
        moduleLibraries = ModulesLibrariesService.getInstance(project).getLibraries(projectModules!!.mainModule, false)
        mainModule = projectModules.mainModule
        testModule = projectModules.testModule!!
        generatedTest = GeneratedTest(
            project, fileChangeBus, testModule, projectModules.testFolder, classUnderTest,
            unitTestLibraryTemplate, executeTests
        )

        // An edited test file makes the stored execution status outdated, so it is cleared;
        // runTests then runs the tests again instead of restoring the old status.
        generatedTest!!.addTestChangeListener(object : FileChangedListener {
            override fun fileChanged(file: VirtualFile) {
                inputParametersManager.clearTestExecutionStatus()
            }
        })
        // Stores each finished suite's status so runTests can restore it later without running the
        // suite again.
        generatedTest!!.addTestExecutionListener(object : TestExecutionAdapter() {
            override fun suiteFinished(suite: SuiteTestExecution) {
                inputParametersManager.updateTestExecutionStatus(suite.getStatus())
            }
        })
    }

    /**
     * Runs extraction on the IO dispatcher and feeds the persisted parameters to
     * loadModelCallback; doReinit=false skips running tests and notifying load listeners.
     */
    fun load(doReinit: Boolean = true) {
        CoroutineScope(Dispatchers.IO).async {
            extractModel { result ->
                loadModelCallback(result, inputParametersManager.persisted(), doReinit)
            }
        }
    }

    /**
     * Called after the source changed: the in-memory parameters are checked against the fresh
     * model with reload allowed, and a matching fingerprint leads to a quiet reload.
     */
    fun checkModelChanged() {
        CoroutineScope(Dispatchers.IO).async {
            extractModel { result ->
                checkReloadOrReviewActionIsNecessary(
                    result,
                    inputParametersManager.currentInMemory(),
                    inputParametersManager.persisted(),
                    fingerprintChanged = true
                )
            }
        }
    }

    /**
     * Rebuilds class information with the last class loader and collects the instruction
     * fingerprint of every method to analyze. It returns true when any of those fingerprints is
     * missing from the in-memory (or original) parameters, for example a method edited from
     * fingerprint X to Y, where Y is not in the list. Fingerprints that are in the parameters but
     * no longer in the class do not count. It needs an earlier extraction to have set
     * lastUsedClassLoader.
     */
    private fun somethingChangedOnInstructionFingerprint(): Boolean {
        val testGenerationFacade = CoreFacadeFactory.getTestGenerationFacade()
        val currentClassInformation: ClassInformation =
            testGenerationFacade.buildClassInformation(lastUsedClassLoader!!.get(), classUnderTest.className)
        val currentMethodInstructionFingerprintsWithoutConstructors = testGeneration.getMethodsToAnalyze(
            lastUsedClassLoader!!.get(),
            currentClassInformation
        ).map { (it as d).instructionFingerprint }
        val currentInputParametersInstructionFingerprint = inputParametersManager.currentInMemoryOrOriginal().methods.map {
            it.method.instructionFingerprint
        }
        return currentMethodInstructionFingerprintsWithoutConstructors.any { currentInputParametersInstructionFingerprint.contains(it).not() }
    }

    /**
     * Decides what to do after a fresh model arrives. An empty model, or in-memory parameters
     * whose fingerprint differs from the model, needs action: with reload set it raises the
     * blocking reload banner; otherwise it offers a review, but only if the persisted parameters
     * no longer match. With no mismatch and fingerprintChanged set, the model is loaded with the
     * in-memory parameters. loadModelCallback calls this with fingerprintChanged=false, which
     * stops it from calling loadModelCallback back.
     */
    internal fun checkReloadOrReviewActionIsNecessary(
        result: ModelInitializedData,
        current: TestInputParameters?,
        persisted: TestInputParameters?,
        reload:Boolean = true,
        fingerprintChanged: Boolean = false
    ) {
        val newClassModel = result.newClassModel
        val oldClassModel = result.oldClassModel
        val currentInputParametersChanged = current != null && current.modelFingerprint != newClassModel.fingerprint
        val persistedInputParametersStillApplying = persisted != null &&
            persisted.modelFingerprint == newClassModel.fingerprint
        val emptyModel = newClassModel.methods.isEmpty()
        if(emptyModel || currentInputParametersChanged) {
            if (reload) {
                notifyReloadAction()
            } else if (!persistedInputParametersStillApplying) {
                notifyReviewChangesAction(newClassModel, oldClassModel)
            }
        }
        else if(fingerprintChanged){
            loadModelCallback(result, current)
        }
    }

    /**
     * Offers a review only when a test method, persisted parameters and the test file all exist.
     * Messages and actions are parallel lists, so entry i of one belongs to entry i of the other:
     * with an old model the banner shows review and regenerate, without one only regenerate,
     * because reviewChanges needs the old model.
     */
    private fun notifyReviewChangesAction(
        newClassModel: ClassModel,
        oldClassModel: ClassModel?
    ) {
        if (!classUnderTest.hasTestMethod() || !inputParametersManager.hasPersisted() || !testFileExists()
        ) return
        val generateTestsForAllAction = ActionListener {
            generateTestForAll()
        }
        val reviewChangesAction = ActionListener {
            reviewChanges(oldClassModel!!, newClassModel, generateTestsForAllAction)
        }
        val messageList = arrayListOf<String>()
        val actionList = arrayListOf<ActionListener>()
        if (oldClassModel != null) {
            messageList.add(message("review_changes"))
            actionList.add(reviewChangesAction)
        }
        messageList.add(message("regenerate_tests"))
        actionList.add(generateTestsForAllAction)
        val bannerInfo = BannerInfo(
            newClassModel.fullClassName,
            message("test_and_source_code_out_of_sync"),
            messageList,
            actionList
        )
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.INFO_TOPIC).newInfo(bannerInfo)
    }

    /**
     * Publishes an error banner whose one action reloads the model, then blocks the UI; the reload
     * action unblocks it before extracting again.
     */
    private fun notifyReloadAction() {
        val action = reloadActionListener()
        val messageList: ArrayList<String> = arrayListOf()
        messageList.add(message("reload"))
        val actionList: ArrayList<ActionListener> = arrayListOf()
        actionList.add(action)

        val bannerInfo = BannerInfo(
            classUnderTest.className,
            message("ixnevio_and_source_code_out_of_sync"),
            messageList,
            actionList
        )
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.ERROR_TOPIC).newError(bannerInfo)
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.BLOCK_UI).block()
    }

    /**
     * Applies a new model: caches it, marks the state UPDATED and reloads the input parameters
     * against it. When given parameters whose fingerprint differs from the original ones, they are
     * reconciled and the merged result replaces the in-memory parameters, with the changes kept in
     * lastChanges. Any exception is logged and reported through errorNotifier instead of being
     * thrown to the coroutine.
     */
    internal fun loadModelCallback(
        result: ModelInitializedData,
        callbackInputParameters: TestInputParameters?,
        doReinit: Boolean = true
    ) {
        try {
            classModel = result.newClassModel

            modelClassName = result.className
            previousModelCreationTimeInSeconds = result.modelCreationTimeInSeconds
            classModelState = ClassModelState.UPDATED

            log.info("Starting loadModelCallback for class $modelClassName")

            // initialize Input Parameters
            inputParametersManager.updateAndReload(classModel!!, modelClassName!!, callbackInputParameters)
            generatedTest?.updateClassModel(classModel!!)

            // Null parameters mean there is nothing saved to reconcile, so neither reconciliation
            // nor the review check runs.
            if(callbackInputParameters != null) {
                val originalInputParameters = inputParametersManager.original()
                if (originalInputParameters != null &&
                    originalInputParameters.modelFingerprint != callbackInputParameters.modelFingerprint)
                {
                    val reconcileResult = reconcile(originalInputParameters, callbackInputParameters)
                    if (reconcileResult != null) {
                        val newParams = reconcileResult.left
                        lastChanges = reconcileResult.right
                        inputParametersManager.mergeAndAssignParameters(newParams!!)
                    }
                }
                // reload=false means a mismatch can only lead to a review banner, never to the
                // blocking reload banner.
                checkReloadOrReviewActionIsNecessary(
                    result = result,
                    current = inputParametersManager.currentInMemory(),
                    persisted = callbackInputParameters,
                    reload = false,
                    fingerprintChanged = false
                )
            }
            if (doReinit) {
                if (executeTests) {
                    runTests()
                }

                // A copy of the list is iterated so a listener can add or remove listeners during
                // the callback; indexSafe wraps each call.
                modelLoadListener.toList().forEach {
                    indexSafe(project) {
                        it.indexAfterLoad(
                            this@TestGenerationManager,
                            result
                        )
                    }
                }
            }
        } catch (e: Exception) {
            log.error(e.message, e)
            errorNotifier.notifyCoreError(classUnderTest.className, e)
        }
        log.info("End of loadModelCallback for class $modelClassName")
    }

    /**
     * Returns null only when there are no old parameters; otherwise the core reconciles both sets
     * using the last class loader and the generated test's file path, and returns the new
     * parameters on the left and the changes on the right.
     */
    private fun reconcile(
        newInputParameters: TestInputParameters,
        oldInputParameters: TestInputParameters?
    ): Pair<TestInputParameters, ReconciliatorChanges?>? {
        if (oldInputParameters == null)
            return null
        log.info("Before reconcile for class $modelClassName")
        val reconcileResult = testGeneration.reconcile(
            lastUsedClassLoader!!.get(),
            generatedTest?.virtualFile?.path,
            newInputParameters,
            oldInputParameters
        )
        log.info("After reconcile for class $modelClassName")
        return reconcileResult
    }

    /**
     * Loads or reuses the class model and passes it to the callback on the calling thread. A null
     * result from initCoreAndExtractModel (cancelled, or class not found) and any thrown error
     * both leave the state STALE, so the next call extracts again. isCancelled is reset at the
     * start, which is why late cancels are also checked against cancelCount.
     */
    internal fun extractModel(callback: ((ModelInitializedData) -> Unit)) {
        this.isCancelled = false
        val classUnderTestName = ApplicationManager.getApplication().runReadAction<String> { classUnderTest.className }
        MDC.put("class_under_test", classUnderTestName)
        // Reuse path: the cached model is handed over with a null old model, so the review banner
        // can only offer regeneration.
        val modelUpToDate = this.classModelState != null && this.classModelState != ClassModelState.STALE
        if (modelUpToDate) {
            callback.invoke(
                ModelInitializedData(
                    modelClassName!!,
                    classModel!!,
                    null,
                    previousModelCreationTimeInSeconds!!)
            )
            return
        }
        this.classModelState = ClassModelState.UPDATING
        try {
            val value = initCoreAndExtractModel()
            if (value != null) {
                log.info("Model extraction for class $classUnderTestName finished")
                callback.invoke(value)
            } else { // cancellation
                this.classModelState = ClassModelState.STALE
                errorNotifier.notifyCancel(classUnderTestName)
            }
        } catch (throwable: Throwable) {
            this.classModelState = ClassModelState.STALE
            extractingModelCancellation(throwable)
        }
    }

    /**
     * Reports why an extraction ended. Nothing is reported once the project is disposed; a timeout
     * also cancels the jobs still running; and a null throwable is only logged.
     */
    private fun extractingModelCancellation(throwable: Throwable?) {
        val classUnderTestName =
            ApplicationManager.getApplication().runReadAction<String> { classUnderTest.className }
        MDC.put("class_under_test", classUnderTestName)
        log.info(
            "Extract model cancellation due to exception (className: ${throwable?.javaClass?.name}) - message: " +
                "${throwable?.message})", throwable,
        )
        if (project.isDisposed) {
            return
        }

        when (throwable) {
            is TimeoutException -> {
                this.cancelJobs()
                log.info("Extract model cancellation due to timeout")
                errorNotifier.notifyTimeoutError(classUnderTest.className)
            }


            else -> {
                throwable?.let {
                    log.error("Extract model cancellation due to ${it.message} ", it)
                    errorNotifier.notifyCoreError(classUnderTest.className, it)
                }
            }
        }
    }

    /**
     * Builds a class loader from the test module's libraries, reads class information, and waits
     * up to MODEL_CREATION_TIMEOUT milliseconds for the multithreaded model creation. Null stands
     * for cancellation: a cancel during the run, a missing class, or a future cancelled without a
     * cause. A timeout or a cancellation cause is thrown to the caller. On success, the previous
     * classModel goes into the result as the old model.
     */
    private fun initCoreAndExtractModel(): ModelInitializedData? {
        val cancelCountAtStart = cancelCount
        initSourceCodeExtractor()

        // Bazel modules get their URLs through a separate helper that also needs the project and
        // the class file; other modules use the module's library URLs.
        val urls = if (ModulesUtil.isBazelModule(testModule)) {
            val bazelUrls = ModulesUtil.getLibrariesUrlsToBazelModule(testModule, project ,classUnderTest.virtualFile)
            PluginClassLoader(bazelUrls).get()
            bazelUrls
        } else {
            ModulesUtil.getLibrariesURLsToModule(testModule)
        }

        val pluginClassloader = PluginClassLoader(urls)
        // Kept for later calls: reconcile, the fingerprint check, test generation and parameter
        // solving all load classes through this loader.
        lastUsedClassLoader = pluginClassloader

        val classUnderTestName = ApplicationManager.getApplication().runReadAction<String> { classUnderTest.className }
        log.info("Initiating model extraction ($classUnderTestName)")
        val markThreadInit = TimeSource.Monotonic.markNow()

        // notify listeners that model loading started
        modelLoadListener.toList().forEach { it.initModelLoading(this) }

        log.info("Before building class information ($classUnderTestName)")
        // building class information
        var classInformation: ClassInformation
        try {
            classInformation = testGeneration.buildClassInformation(pluginClassloader.get(), classUnderTestName)
        } catch (e: IxnevioCantFindClassException) {
            log.error("Could not find class on plugin classpath $urls")
            return null
        }

        log.info("After building class information ($classUnderTestName)")
        val fullQualifiedClassNameInfo =
            FullQualifiedClassNameInfo(classInformation.packageName, classInformation.simpleName)
        inputParametersManager.updateClassName(fullQualifiedClassNameInfo)
        val testInputParameters = inputParametersManager.persisted()
        // Checks both flags. Example: run A starts with cancelCount 0; cancelJobs sets it to 1;
        // run B then resets isCancelled to false. Run A still sees 1 != 0 and stops before
        // creating a model.
        if (isCancelled || cancelCount != cancelCountAtStart) {
            log.info("Model creating cancelled - $fullQualifiedClassNameInfo")
            return null
        }

        log.info("Before create Class Model ($classUnderTestName)")
        // The saved parameters' constructor choices go into model creation, and the template picks
        // integration or unit test type.
        val newClassModelExecutor = testGeneration.createClassModel(
            pluginClassloader.get(),
            ClassModelCreationStrategyType.MULTITHREADED, classInformation, null,
            SavedTestInputParametersUtil.getSavedTestInputParametersConstructorsInfo(testInputParameters),
            if (isIntegrationTest()) TestType.INTEGRATION_TEST else TestType.UNIT_TEST
        )

        val modelCreatorExecutorFuture = newClassModelExecutor.right
        modelCreatorExecutor = newClassModelExecutor
        val newClassModel: ClassModel
        try {
            newClassModel =
                modelCreatorExecutorFuture.get(MODEL_CREATION_TIMEOUT, TimeUnit.MILLISECONDS)
        } catch (e: CancellationException) {
            if (e.cause != null) {
                throw e.cause!!
            }
            log.info("Empty model was returned because it was cancelled ($classUnderTestName)")
            return null
        }

        modelCreatorExecutor = null

        // Measured from before class information was built, so it covers the whole extraction, and
        // inWholeSeconds drops the fraction: 5.9s becomes 5.
        val modelCreationTime = markThreadInit.elapsedNow()
        log.info("After create Class Model ($classUnderTestName - ${modelCreationTime.inWholeSeconds}s)")
        return ModelInitializedData(
            fullQualifiedClassNameInfo,
            newClassModel,
            classModel,
            modelCreationTime.inWholeSeconds
        )
    }

    /**
     * Passes the main module's source paths to the core parser, so that source code can be
     * extracted for the model built next.
     */
    private fun initSourceCodeExtractor() {
        var paths = ModuleRootManager.getInstance(mainModule).orderEntries().sourcePathsList.pathList
        testGeneration.initIxnevioParserSourceCodeExtractor(paths)


    }

    /**
     * On each edit of the class file, the model is re-checked only if none has loaded yet or a
     * method's instruction fingerprint is new. An extraction in progress is cancelled first so its
     * outdated result is dropped. Marking the model STALE forces checkModelChanged to extract
     * again instead of reusing the cache.
     */
    private fun listenChangesOnClassUnderTest() {
        classUnderTest.addChangeListener(object : ClassUnderTestChanged {
            override fun fileChanged() {
                if (classModel == null || somethingChangedOnInstructionFingerprint()) {
                    if (classModelState == ClassModelState.UPDATING) {
                        cancelJobs()
                    }
                    classModelState = ClassModelState.STALE
                    checkModelChanged()
                }
            }

            override fun fileDeleted() {
            }

            override fun classRenamed(newClassName: String, oldClassName: String) {

            }
        })
    }

    /**
     * True only if the last reconciliation recorded an added path with this method info and path
     * id on an existing method; with no recorded changes, for example right after a save, it
     * returns false.
     */
    fun methodAddedInRecentChange(methodInfo: MethodInfo, path: PathInputParameters): Boolean {
        return lastChanges
            ?.addedPathsToAlreadyExistentMethods?.any {
                it.methodInfo == methodInfo && it.pathId == path.pathId
            } ?: return false
    }

    /**
     * A model counts as heavy when the last creation took more than 5 whole seconds; 6 is heavy, 5
     * is not, and no timing yet means not heavy.
     */
    private fun isHeavyModel(): Boolean {
        val previous = this.previousModelCreationTimeInSeconds

        if (previous != null) {
            if (previous > 5L) {
                return true
            }
        }

        return false
    }

    /**
     * The action unblocks the UI, marks the model STALE so extraction cannot reuse the cache, and
     * shows a progress dialog for heavy models. The dialog is closed in the coroutine once
     * extractModel returns, whatever the outcome.
     */
    private fun reloadActionListener(): ActionListener {
        return ActionListener {
            ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.BLOCK_UI).unblock()
            classModelState = ClassModelState.STALE
            val modelExtractionDialog = if (isHeavyModel()) {
                val modelExtractionDialog = ModelExtractionDialog()
                modelExtractionDialog.show()
                modelExtractionDialog
            }else
                null

            CoroutineScope(Dispatchers.IO).async {
                extractModel { result ->
                    loadModelCallbackFromReloadAction(result)
                }
                modelExtractionDialog?.close()
            }
        }
    }

    /**
     * An empty reloaded model deletes the input parameters, clears the test method and reports
     * that there is nothing to analyze. Otherwise the class and the generated test are refreshed,
     * the model is loaded without running tests or notifying listeners, and a review is offered if
     * the persisted parameters no longer match the new fingerprint.
     */
    internal fun loadModelCallbackFromReloadAction(reloadInitData: ModelInitializedData) {
        val newClassModel = reloadInitData.newClassModel
        val oldClassModel = reloadInitData.oldClassModel
        val actionEmptyModel = newClassModel.methods.isEmpty()
        if (actionEmptyModel) {
            inputParametersManager.delete()
            classUnderTest.clearTestMethod()
            ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.LAUNCHING_ERROR_TOPIC)
                .launchingError(
                    LaunchingError(
                        classUnderTest.className,
                        message("no_method_to_analyze"),
                        null,
                        true
                    )
                )
        } else {
            classUnderTest.refresh()
            generatedTest?.clear()
            loadModelCallback(reloadInitData, inputParametersManager.persisted(), doReinit = false)

            if (classUnderTest.hasTestMethod() && inputParametersManager.hasPersisted() && testFileExists()) {
                val persisted = inputParametersManager.persisted()
                val persistedInputParametersStillApplying = persisted != null && persisted.modelFingerprint == newClassModel.fingerprint
                if (!persistedInputParametersStillApplying) {
                    notifyReviewChangesAction(newClassModel, oldClassModel)
                }
            }
        }
    }

    /**
     * Runs the suite only when in-memory parameters exist and no status is stored; a stored status
     * is restored instead of running again, and with neither, nothing happens.
     */
    fun runTests() {
        val currentTestExecutionStatus = inputParametersManager.currentTestExecutionStatus()

        if (inputParametersManager.currentInMemory() != null && currentTestExecutionStatus.isEmpty()) {
            generatedTest!!.runTest()
        } else if (currentTestExecutionStatus.isNotEmpty()) {
            generatedTest!!.restoreLastStatus(currentTestExecutionStatus)
        }
    }

    fun addTestSavedListener(listener: TestSavedListener) {
        testSavedListeners.add(listener)
    }

    /**
     * Has no effect while generatedTest is null; the same holds for addTestExecutionListener.
     */
    fun addTestRenameListener(listener: FileRenamedListener) {
        generatedTest?.addTestRenameListener(listener)
    }

    fun removeTestSavedListener(listener: TestSavedListener) {
        testSavedListeners.remove(listener)
    }

    fun addTestExecutionListener(listener: TestExecutionListener) {
        generatedTest?.addTestExecutionListener(listener)
    }

    /**
     * The caller's listener is wrapped, so that on exclusion the generated test is cleared and a
     * load starts before the caller is told.
     */
    fun addIxnevioDirectoryChangeListener(listener: IxnevioDirectoryChangeListener) {
        ixnevioDirectory.addChangeListener(object : IxnevioDirectoryChangeListener {
            override fun directoryExcluded() {
                generatedTest?.clear()
                load()
                listener.directoryExcluded()
            }
        })
    }

    fun addSavedParameterChangeListener(savedParametersChangeListener: SavedParametersChangeListener) {
        savedParametersChangeListeners.add(savedParametersChangeListener)
    }

    fun getTestFileName(): String? {
        return generatedTest?.fileName()
    }

    fun testFileExists(): Boolean {
        if (generatedTest != null && generatedTest!!.hasTestFile()) return true
        return false
    }

    /**
     * Refreshes the test file and opens it if it is valid. An invalid file gets one more try after
     * indexing finishes, made with retry=false. A second failure logs the path and shows an error
     * dialog. The file must not be null once generatedTest exists.
     */
    fun openTestFile(retry: Boolean = true) {
        if (generatedTest != null) {
            generatedTest!!.refresh()

            val virtualFile = generatedTest!!.virtualFile
            val fileEditorManager = FileEditorManager.getInstance(project)

            if (virtualFile!!.isValid)
                fileEditorManager.openFile(virtualFile, true)
            else if(retry) { // try wait index update
                DumbService.getInstance(project).smartInvokeLater {
                    openTestFile(false)
                }
            }else {
                log.error("User trying to open a invalid test ${virtualFile.path}")
                Messages.showErrorDialog(
                    message("unable_to_open_test_file"),
                    message("ixnevio_ui_dialog_title")
                )
            }
        }
    }

    /**
     * Replaces every constructor parameter of the matching path with the chosen one at position 0,
     * changing the referenced path in place. A one-method, one-path parameter set is merged into
     * the current parameters by ID. Then the model is extracted again on the calling thread and
     * loaded with the merged set, without running tests. An unknown path returns early; a null
     * extraction leaves the merge unapplied.
     */
    fun updateConstructor(
        pathId: String,
        pathName: String,
        constructorSignature: String,
        constructorInputParameter: InputParameter,
        methodInputParameters: MethodInputParameters
    ) {
        val pathInputParameters = inputParametersManager.findReferenceByIdAndName(
            methodInputParameters.method.signature,
            pathId,
            pathName
        ) ?: return
        pathInputParameters.constructorSignature = constructorSignature
        val parameters = pathInputParameters.inputParameters
        // removing all constructor parameters (we will keep only the selected one)
        parameters.removeIf { it.isConstructorParameter() }
        // adding the new one
        pathInputParameters.inputParameters.add(0, constructorInputParameter)
        val currentInputParameters = inputParametersManager.currentInMemoryOrOriginal()
        val newInputParameters =
            TestInputParameters(classModel!!.fingerprint, listOf(methodInputParameters.copyWith(listOf(pathInputParameters))))
        val mergeInputParameters = currentInputParameters.merge(newInputParameters, TestInputParameters.MergeBy.ID)

        val modelData = initCoreAndExtractModel()
        if (modelData != null) {
            loadModelCallback(modelData, mergeInputParameters, false)
        }
    }

    fun markPathInputParameterAsDeleted(pathId: String, pathName: String, methodInputParameters: MethodInputParameters): MethodInputParameters {
        return markPathInputParameterAs(pathId, pathName, methodInputParameters) { markDeleted(it) }
    }

    fun markPathInputParameterAsDisabled(pathId: String, pathName: String, methodInputParameters: MethodInputParameters): MethodInputParameters {
        return markPathInputParameterAs(pathId, pathName, methodInputParameters) { markDisabled(it) }
    }

    fun markPathInputParameterAsActive(pathId: String, pathName: String, methodInputParameters: MethodInputParameters): MethodInputParameters {
        return markPathInputParameterAs(pathId, pathName, methodInputParameters) { markActive(it) }
    }

    /**
     * Applies a status change to a copy of the current parameters. If the path was saved as ready
     * or ignored by the system and the test file exists, the whole copy goes to the comparison
     * dialog, so the change takes effect only when saved. Otherwise the change is written straight
     * into the manager and a load follows. It returns the given methodInputParameters unchanged in
     * every case, including when the path is not found in the copy.
     */
    private fun markPathInputParameterAs(
        pathId: String,
        pathName: String,
        methodInputParameters: MethodInputParameters,
        call: (PathInputParameters) -> Unit
    ): MethodInputParameters {
        clearTestExecutionStatus()
        val pathIsAlreadyPersisted = if (inputParametersManager.hasPersisted()) {
            val savedPath = inputParametersManager.findSavedByIdAndName(methodInputParameters.method.signature, pathId, pathName)
            // A saved path counts as persisted when it is ready or ignored by the system; a path
            // that is not found counts as not persisted.
            savedPath?.let { it.ready().isTrue || it.isIgnoredBySystem } ?: false
        } else false
        val diff = if (pathIsAlreadyPersisted) {
            generatedTest!!.hasTestFile()
        } else false

        var copiedReferenceInputParameters: TestInputParameters = this.inputParametersManager.currentInMemoryOrOriginal().copy()
        var pathInputParameters = InputParametersManager.findByIdAndName(copiedReferenceInputParameters, methodInputParameters.method.signature, pathId, pathName)
            ?: return methodInputParameters

        // if it was an INVALID path and now it is being reactivated, then we must ask the core to analyze it
        if (pathInputParameters.isIgnoredBySystem) {
            inputParametersManager.recalculateValues(
                lastUsedClassLoader!!.get(),
                methodInputParameters,
                pathInputParameters
            )
        }

        call.invoke(pathInputParameters)

        if (diff) {
            this.generateTestAndShowDialog(copiedReferenceInputParameters, root = true, openOnSave = false)
        } else {
            // solving input parameters based on just user changed input (not whole copiedReferenceInputParameters)
            inputParametersManager.override(methodInputParameters, pathInputParameters)
            load()
        }

        return methodInputParameters
    }

    /**
     * With root set, missing values are solved first through the last class loader. The result is
     * merged by ID over the in-memory parameters so other methods stay, and truncated entries are
     * removed before the dialog is shown.
     */
    fun generateTest(newInputParameters: TestInputParameters, root: Boolean, openOnSave: Boolean, onSave: (()-> Unit)? = null) {
        val parameters = if (root) {
            inputParametersManager.solveInputParametersMissing(lastUsedClassLoader!!.get(), newInputParameters)
        } else newInputParameters
        val reconciledInputParameters = parameters
        val testInputParameters = inputParametersManager.currentInMemory()
        val inputParametersToBeGenerated = if (testInputParameters != null) {
            testInputParameters.merge(reconciledInputParameters, TestInputParameters.MergeBy.ID)
        } else {
            reconciledInputParameters
        }
        generateTestAndShowDialog(inputParametersToBeGenerated.copyWithoutTruncated(), root, openOnSave, onSave)
    }

    private fun generateTestForAll() {
        // Requires in-memory parameters. Only methods touched by the last reconciliation are
        // solved again; with no recorded changes, the list is empty. They are merged into the
        // in-memory parameters as generateTest does, so the saved tests of the other methods stay.
        val testInputParameters = inputParametersManager.currentInMemory()!!
        val touchedInputParameters = TestInputParameters(
            testInputParameters.modelFingerprint,
            testInputParameters.methods.filter { lastChanges?.touchedMethods?.contains(it.method) == true }
        )
        generateTest(touchedInputParameters, root = true, openOnSave = false)
    }

    /**
     * Compares the old model with the reloaded one and groups the summaries by method name and
     * signature. The counts are of entries, not groups: two NEW summaries for one method make one
     * group and a new-path count of 2. The given action is the regenerate action the dialog can
     * trigger.
     */
    private fun reviewChanges(
        classModel: ClassModel,
        reloadClassModel: ClassModel,
        action: ActionListener
    ) {
        var response = sourceCodeChangeSummaryHandler.handle(classModel, reloadClassModel)
        var newTestMethods = ArrayList<SourceCodeChangeSummary>()
        var obsoleteTestMethods = ArrayList<SourceCodeChangeSummary>()
        var updatedTestMethods = ArrayList<SourceCodeChangeSummary>()

        for (sourceCodeChangeSummary in response.sourceCodeReviewList) {
            addTestMethodsToList(sourceCodeChangeSummary, newTestMethods, obsoleteTestMethods, updatedTestMethods)
        }

        val newTestMethodsGrouped = newTestMethods.groupBy { it.methodName to it.signature }
        val obsoleteTestMethodsGrouped = obsoleteTestMethods.groupBy { it.methodName to it.signature }
        val updatedTestMethodsGrouped = updatedTestMethods.groupBy { it.methodName to it.signature }
        val newPathadded = newTestMethods.size
        val obsoletePathRemoved = obsoleteTestMethods.size
        val updatedMethodsNumber = updatedTestMethods.size
        val sourceFile = classModel.classInformation.sourceFile
        var reviewChangesDialog = ReviewChangesDialog(
            newTestMethodsGrouped, obsoleteTestMethodsGrouped, updatedTestMethodsGrouped, newPathadded, obsoletePathRemoved, updatedMethodsNumber, action, sourceFile)
        reviewChangesDialog.show()
    }

    private fun addTestMethodsToList(
        sourceCodeChangeSummary: SourceCodeChangeSummary,
        newTestMethods: ArrayList<SourceCodeChangeSummary>,
        obsoleteTestMethods: ArrayList<SourceCodeChangeSummary>,
        updatedTestMethods: ArrayList<SourceCodeChangeSummary>
    ) {
        // Summaries of any other type are dropped and do not appear in the dialog.
        when (sourceCodeChangeSummary.scrType) {
            SourceCodeChangeSummaryType.NEW -> {
                newTestMethods.add(sourceCodeChangeSummary)
            }
            SourceCodeChangeSummaryType.OBSOLETE -> {
                obsoleteTestMethods.add(sourceCodeChangeSummary)
            }
            SourceCodeChangeSummaryType.UPDATED -> {
                updatedTestMethods.add(sourceCodeChangeSummary)
            }
            else -> {

            }
        }
    }

    /**
     * Generates the test text and formats it; if formatting fails, the unformatted text is shown
     * anyway. Nothing is saved here: the save listener built below does that when the user
     * confirms the comparison dialog.
     */
    private fun generateTestAndShowDialog(
        inputParameters: TestInputParameters,
        root: Boolean,
        openOnSave: Boolean,
        onSave: (() -> Unit)? = null
    ) {
        var newTestContent = generateTestContent(inputParameters)

        try {
            newTestContent = IxnevioSourceCodeFormatter().formatCode(project, newTestContent)
        } catch (e: Exception) {
            log.warn("Could not reformat and optimize imports for ${classModel!!.name}")
        }

        val dialog = TestContentComparisonDialog(
            project,
            IdeaGateway(),
            generatedTest!!,
            newTestContent,
            this.onSaveGeneratedTest(inputParameters, root, openOnSave, onSave)
        ) { }
        dialog.show()
        dialog.frame.toFront()
        dialog.frame.requestFocus()
    }

    /**
     * On save, the generated parameters are merged by ID over the original ones and truncated
     * against them before being stored; the original parameters must exist. Clearing lastChanges
     * makes methodAddedInRecentChange false and leaves generateTestForAll nothing to select.
     * Listeners, telemetry, the caller's hook and the optional open then run in that order.
     */
    private fun onSaveGeneratedTest(newInputParameters: TestInputParameters, root: Boolean, open: Boolean, onSave: (()-> Unit)?) = object: SaveListener {
        override fun saved(previousTestFileExists: Boolean, numberOfNewLinesAdded: Int) {
            val inputParametersToBeSaved = inputParametersManager.original()!!
                .merge(newInputParameters, TestInputParameters.MergeBy.ID)
                .truncate(newInputParameters)
            inputParametersManager.save(inputParametersToBeSaved)
            lastChanges = null // clear last changes because the tests are updated
            // Iterates over a copy so listeners can unregister themselves while being notified.
            testSavedListeners.toList().forEach({ it.testSaved() })

            // publish statistics to telemetry
            publishGenerationStatsToTelemetry(
                newInputParameters, previousTestFileExists, numberOfNewLinesAdded, root)
            onSave?.invoke()
            if (open) {
                openTestFile()
            }
        }

        override fun failed() {
            this@TestGenerationManager.saveTestFailed()
        }
    }

    /**
     * Puts every path in exactly one counter, with user-filled taking precedence over
     * prover-solved. Example: three paths that are user-filled, prover-solved and neither give
     * counts 1, 1 and 1. A new test file and a positive line count are reported only when they
     * apply.
     */
    private fun publishGenerationStatsToTelemetry(
        inputParameters: TestInputParameters,
        previousTestFileExists: Boolean,
        numberOfNewLinesAdded: Int,
        root: Boolean
    ) {
        var testCaseGeneratedByUserCounter = 0
        var testCasesAutoCompletedCounter = 0
        var testCasesFailAutoCompleteCounter = 0

        inputParameters.methods.forEach {
            it.paths.forEach { pathInputParameters ->
                if (pathInputParameters.isFilledByUser) {
                    testCaseGeneratedByUserCounter++
                } else if (pathInputParameters.isProblemWasSolvedByProver) {
                    testCasesAutoCompletedCounter++
                } else {
                    testCasesFailAutoCompleteCounter++
                }
            }
        }

        IxnevioPluginTelemetry.testCaseGeneratedByUser(testCaseGeneratedByUserCounter)
        IxnevioPluginTelemetry.testCasesGeneratedByAutocomplete(testCasesAutoCompletedCounter, root)
        IxnevioPluginTelemetry.testCasesFailAutoComplete(testCasesFailAutoCompleteCounter)
        IxnevioPluginTelemetry.testCasesStats(InspectorTestInputParametersStats().inspect(inputParameters))

        if (!previousTestFileExists) {
            IxnevioPluginTelemetry.newSourceCodeFileTested()
        }
        if (numberOfNewLinesAdded > 0) {
            IxnevioPluginTelemetry.testLinesAdded(numberOfNewLinesAdded)
        }
    }

    /**
     * Outside batch mode the failure goes to the banner panel; in batch mode a modal error dialog
     * is queued on the application thread through invokeLater.
     */
    private fun saveTestFailed() {
        if (!batchMode) {
            showErrorMessageToBannerPanel(
                BannerInfo(
                    classUnderTest.className,
                    message("test_save_failed"),
                    emptyList()
                )
            )
        } else {
            ApplicationManager.getApplication().invokeLater {
                Messages.showErrorDialog(
                    message("test_save_failed"),
                    message("ixnevio_ai")
                )
            }
        }
    }

    /**
     * Requires both the generated test and a class loader from an earlier extraction, and passes
     * the in-memory parameters and the project's Java version to the generator.
     */
    private fun generateTestContent(inputParameters: TestInputParameters): String {
        return generatedTest!!.generate(
            lastUsedClassLoader!!.get(),
            inputParameters,
            unitTestLibraryTemplate,
            inputParametersManager.currentInMemory(),
            getJavaVersion(project, classUnderTest)
        )
    }

    fun addIxnevioDataListener(listener: IxnevioDataListener) {
        inputParametersManager.addIxnevioDataListener(listener)
    }

    /**
     * Cancels running jobs before clearing listeners and disconnects the file bus last, after the
     * test, directory and parameter manager are closed.
     */
    fun close() {
        classUnderTest.close()
        generatedTest?.close()
        ixnevioDirectory.close()
        inputParametersManager.close()
        cancelJobs()
        clearListeners()
        fileChangeBus.disconnect()
    }

    val generatedTestOutputDirectory: String? get() {
        return generatedTest?.getOutputDirectory()
    }

    val generatedTestPath: String? get() {
        return generatedTest?.virtualFile?.path
    }

    fun inputParameters(): InputParametersManager {
        return inputParametersManager
    }

    /**
     * Cancels the future with interruption and stops the creator runnable. The flag and the
     * counter are updated even with no executor, so a run still building class information sees
     * the cancel at its next check.
     */
    fun cancelJobs() {
        if (modelCreatorExecutor != null) {
            val modelCreator = modelCreatorExecutor!!.left
            val executor = modelCreatorExecutor!!.right
            executor.cancel(true)
            modelCreator.cancel()
            modelCreatorExecutor = null
        }
        isCancelled = true
        cancelCount++
    }

    /**
     * Empties the manager's own listener lists and calls clear on the parameter manager and the
     * generated test.
     */
    fun clearListeners() {
        savedParametersChangeListeners.clear()
        inputParametersManager.clear()
        testSavedListeners.clear()
        generatedTest?.clear()
        modelLoadListener.clear()
    }

    /**
     * Delegates to the parameter manager with the last class loader, so an extraction must have
     * run first.
     */
    fun solveInputParameters(
        method: MethodInputParameters,
        path: PathInputParameters,
        fillWithTodo: Boolean
    ): PathInputParameters {
        return inputParametersManager.solveInputParameters(lastUsedClassLoader!!.get(), method, path, fillWithTodo)
    }

    /**
     * Only SPRING_MVC_JUNIT5 counts as an integration test; it selects the test type for model
     * creation and configures the parameter manager.
     */
    private fun isIntegrationTest() = unitTestLibraryTemplate == UnitTestLibraryTemplate.SPRING_MVC_JUNIT5

    fun clearTestExecutionStatus() {
        inputParametersManager.clearTestExecutionStatus()
    }

}
