/*
 * Keeps one class's test input parameters in step between the core extractor, unsaved edits and a
 * per-class file on disk, and answers path lookups and value-solving requests against the current
 * class model. updateAndReload or updateClassName sets the class name and then calls
 * loadFileAndMonitor, which resolves the file and, outside batch mode, registers a listener that
 * tells every IxnevioDataListener when the file is deleted. Edits are merged by id in
 * mergeAndAssignParameters or override, and save writes them inside a write action. Test-run
 * statuses are copied into and out of the saved file, class renames arriving on the application
 * message bus move and rewrite the file, and close releases the listeners, bus connections and
 * directory.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestFinalStatus
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.facade.TestGenerationFacade
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.core.parser.model.Path
import ai.ixnevio.unit.plugin.base.FileChangeBus
import ai.ixnevio.unit.plugin.base.FileChangedListener
import ai.ixnevio.unit.plugin.base.IxnevioDirectory
import ai.ixnevio.unit.plugin.listeners.IxnevioDataListener
import ai.ixnevio.unit.plugin.models.FullQualifiedClassNameInfo
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.test.generated.TestStatus
import ai.ixnevio.unit.plugin.topics.ClassRenamedListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.util.ModelUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBusConnection
import java.io.File

/**
 * Holds three views of one class's input parameters: original (extracted from the class model),
 * currentInMemory (unsaved edits) and the persisted file read through ixnevioDirectory. Most
 * members use !! on classModel, className or original, so updateAndReload or updateClassName must
 * run first.
 */
class InputParametersManager(
    project: Project,
    isIntegrationTest: Boolean,
    private val batchMode: Boolean,
) : ClassRenamedListener {

    /**
     * Watches the parameters file for changes; disconnected in close.
     */
    private val fileChangeBus = FileChangeBus(project)

    /**
     * Reads, writes, deletes and renames the per-class parameters file; closed in close.
     */
    private var ixnevioDirectory = IxnevioDirectory(project, null, isIntegrationTest = isIntegrationTest)

    /**
     * Notified only when the watched file is found deleted; emptied by clear.
     */
    private val ixnevioDataListener = mutableListOf<IxnevioDataListener>()

    /**
     * Null means no in-memory edits; set by updateAndReload, mergeAndAssignParameters and save.
     */
    private var currentInMemory: TestInputParameters? = null

    private var original: TestInputParameters? = null

    private val testGeneration: TestGenerationFacade = CoreFacadeFactory.getTestGenerationFacade()

    /**
     * Resolved by loadFileAndMonitor; while null, monitoring does nothing.
     */
    private var file: File? = null

    private var classModel: ClassModel? = null

    private var className: FullQualifiedClassNameInfo? = null

    /**
     * refreshAndFindFileByIoFile refreshes the virtual file system first, so a file created
     * moments ago by save is still found; if it does not exist there, no listener is added.
     */
    private fun monitorChangesOnInputParameterFile() {
        val file = file ?: return
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)?.let { virtualFile ->
            fileChangeBus.addVirtualFileChangeListener(virtualFile, inputParametersFileChangeListener)
        }
    }

    fun currentInMemory(): TestInputParameters? {
        return currentInMemory
    }

    /**
     * Throws if neither value is set, that is before updateAndReload has run.
     */
    fun currentInMemoryOrOriginal(): TestInputParameters {
        return currentInMemory ?: original!!
    }

    fun original() = original

    /**
     * Reads from disk on every call; nothing is cached here.
     */
    fun persisted() = ixnevioDirectory.loadTestInputParameters(className!!)

    fun hasPersisted() = ixnevioDirectory.loadTestInputParameters(className!!) != null

    fun delete() {
        ixnevioDirectory.deleteInputParametersFile(className!!)
    }

    private var classRenameConnection: MessageBusConnection

    /**
     * Subscribes on the application-wide bus, so renames from any project reach classRenamed,
     * which then filters by className; the connection is released in close.
     */
    init {
        classRenameConnection = ApplicationManager.getApplication().messageBus.connect()
        classRenameConnection.subscribe(IxnevioTopics.CLASS_RENAMED, this)
    }

    fun updateClassName(className: FullQualifiedClassNameInfo) {
        this.className = className
        loadFileAndMonitor()
    }

    /**
     * Incoming parameters are rebuilt with the new model's fingerprint while keeping their
     * methods. className must be assigned before loadFileAndMonitor, which dereferences it with
     * !!.
     */
    fun updateAndReload(classModel: ClassModel, className: FullQualifiedClassNameInfo, inputParameters: TestInputParameters?) {
        currentInMemory = inputParameters?.let {
            TestInputParameters(classModel.fingerprint, it.methods)
        }
        this.classModel = classModel
        original = testGeneration.extractTestInputParameters(classModel).copy()
        this.className = className
        loadFileAndMonitor()
    }

    /**
     * Refreshes synchronously and non-recursively before checking exists(), so the check reflects
     * the disk; content changes that leave the file in place raise no callback.
     */
    private val inputParametersFileChangeListener = object : FileChangedListener {
        override fun fileChanged(file: VirtualFile) {
            VfsUtil.markDirtyAndRefresh(false, false, true, file)

            if (!file.exists()) {
                ixnevioDataListener.forEach { it.inputParametersFileDeleted() }
            }
        }
    }

    /**
     * The merge uses original as the base and matches by id; the result may be null, and it
     * replaces currentInMemory either way.
     */
    fun mergeAndAssignParameters(newInputParameters: TestInputParameters): TestInputParameters? {
        currentInMemory = original!!.merge(
            newInputParameters,
            TestInputParameters.MergeBy.ID
        )
        return currentInMemory
    }

    /**
     * Rebuilds every method and path, keeping the given fingerprint. A truncated path is replaced
     * by the original path with the same pathId before solving; if original has none, the !!
     * throws. Solving always runs with fillEvenWithTodo set to true.
     */
    fun solveInputParametersMissing(classLoader: ClassLoader, testInputParameters: TestInputParameters): TestInputParameters {
        return TestInputParameters(
            testInputParameters.modelFingerprint,
            testInputParameters.methods.map { method ->
                MethodInputParameters(
                    method.method,
                    method.paths.map { path ->
                        // Truncated paths are solved from the originally extracted parameters
                        val reconcilationContext = if (path.isTruncated) {
                            getOriginalInputParameters(method, path)
                        } else path

                        solveInputParameters(
                            classLoader,
                            method,
                            reconcilationContext!!,
                            true
                        )
                    }
                )
            }
        )
    }

    /**
     * copiedFromPath takes precedence over pathId, so a copied path is solved against the model
     * path it was cloned from. Both first calls throw NoSuchElementException when the signature or
     * path id is absent from classModel.
     */
    fun solveInputParameters(
        classLoader: ClassLoader,
        methodInputParameters: MethodInputParameters,
        pathInputParameters: PathInputParameters,
        fillEvenWithTodo: Boolean,
    ): PathInputParameters {
        val pathId = pathInputParameters.copiedFromPath ?: pathInputParameters.pathId
        val methodSignature = methodInputParameters.method.signature

        val methodWithPaths = classModel!!.methods.first { it.info.signature == methodSignature }
        val referencePath = methodWithPaths.paths.first { it.id == pathId }

        return testGeneration.recalculateSuggestedValues(
            classLoader,
            classModel!!,
            methodWithPaths.info.signature,
            referencePath,
            pathInputParameters,
            fillEvenWithTodo
        )
    }

    /**
     * Matches the method by equality and the path by pathId; returns null when either is missing.
     */
    fun getOriginalInputParameters(method: MethodInputParameters, path: PathInputParameters): PathInputParameters? {
        return original!!.methods
            .firstOrNull { it.method == method.method }?.let { originalMethod ->
                originalMethod.paths.firstOrNull { path.pathId == it.pathId }
            }
    }

    fun addIxnevioDataListener(listener: IxnevioDataListener) {
        ixnevioDataListener.add(listener)
    }

    /**
     * The write action wraps the file write. The file key comes from classModel's package and
     * name, not from className.
     */
    fun save(inputParameters: TestInputParameters) {
        ApplicationManager.getApplication().runWriteAction {
            ixnevioDirectory.saveInputParameters(
                FullQualifiedClassNameInfo(classModel!!.packageName, classModel!!.name),
                inputParameters
            )
        }

        // Resolves the file again, since save may have just created it, and registers monitoring
        // outside batch mode.
        loadFileAndMonitor()
        currentInMemory = inputParameters
    }

    private fun loadFileAndMonitor() {
        file = ixnevioDirectory.getInputParametersFile(className!!)
        if (!batchMode) {
            monitorChangesOnInputParameterFile()
        }
    }

    /**
     * Wraps the single path in a one-method parameter set stamped with the current model
     * fingerprint, merges it by id onto the edited or original parameters and saves the result;
     * the merge decides what else is kept.
     */
    fun override(
        newMethodInputParameters: MethodInputParameters,
        newPathInputParameters: PathInputParameters,
    ) {
        val currentInputParameters = currentInMemoryOrOriginal()

        val newInputParameters = TestInputParameters(
            classModel!!.fingerprint,
            listOf(
                newMethodInputParameters.copyWith(listOf(newPathInputParameters))
            )
        )

        val mergeInputParameters = currentInputParameters.merge(
            newInputParameters,
            TestInputParameters.MergeBy.ID
        )

        save(mergeInputParameters!!)
    }

    /**
     * Returns the method's parameters plus every path whose pathId equals the model path id or
     * whose copiedFromPath does, so for model path id p1 both p1 and any copies made from p1 are
     * returned. Throws IllegalArgumentException when no method has the same signature.
     */
    fun findByModelPath(
        method: MethodWithPaths,
        path: Path
    ): Pair<MethodInputParameters, List<PathInputParameters>> {
        val currentMethodsParameters = currentInMemoryOrOriginal().methods ?: listOf()

        val parameters = currentMethodsParameters.firstOrNull { methodInputParameters ->
            isSameMethod(method, methodInputParameters)
        } ?: throw IllegalArgumentException("Method not found")

        return parameters to parameters.paths.filter { pathInputParameters ->
            pathInputParameters.pathId == path.id || (path.id == pathInputParameters.copiedFromPath)
        }
    }

    fun findReferenceByIdAndName(methodSignature: String, pathId: String, pathName: String): PathInputParameters? {
        return findByIdAndName(currentInMemoryOrOriginal(), methodSignature, pathId, pathName)
    }

    /**
     * persisted() is called twice here, and each call reads the file from disk.
     */
    fun findSavedByIdAndName(methodSignature: String, pathId: String, pathName: String): PathInputParameters? {
        return if (persisted() != null) {
            findByIdAndName(persisted()!!, methodSignature, pathId, pathName)
        } else null
    }

    /**
     * Finds the model path through ModelUtil by signature and saved path id, takes the original
     * parameters for the same path, which may be null, asks the facade to recalculate with
     * fillEvenWithTodo true and passes that to savedPath.copy.
     */
    fun recalculateValues(
        classLoader: ClassLoader,
        methodInputParameters: MethodInputParameters,
        savedPath: PathInputParameters
    ) {
        val path = ModelUtil.findPathById(
            classModel!!,
            methodInputParameters.method.signature,
            savedPath.pathId
        )
        val inputParameters = getOriginalInputParameters(methodInputParameters, savedPath)

        savedPath.copy(
            testGeneration.recalculateSuggestedValues(
                classLoader,
                classModel!!,
                methodInputParameters.method.signature,
                path,
                inputParameters,
                true
            )
        )
    }

    /**
     * Loads the saved file for the model's class, sets every path's lastExecutionStatus to null
     * and writes it back; does nothing when no file exists and leaves currentInMemory untouched.
     */
    fun clearTestExecutionStatus() {
        val packageName = classModel!!.packageName
        val name = classModel!!.name
        val fullQualifiedClassNameInfo = FullQualifiedClassNameInfo(packageName, name)

        val savedTestInputParameters = ixnevioDirectory.loadTestInputParameters(fullQualifiedClassNameInfo)
        if (savedTestInputParameters != null) {
            savedTestInputParameters.methods?.forEach { methodInputParameters ->
                methodInputParameters.paths.forEach { pathInputParameters ->
                    pathInputParameters.lastExecutionStatus = null
                }
            }

            ixnevioDirectory.saveInputParameters(fullQualifiedClassNameInfo, savedTestInputParameters)
        }
    }

    /**
     * Each saved path is matched to a result whose testName equals its testPathName; a path with
     * no matching result gets null, so an earlier status is erased. Nothing happens when no file
     * exists.
     */
    fun updateTestExecutionStatus(allStatus: List<TestStatus>) {
        val packageName = classModel!!.packageName
        val name = classModel!!.name
        val fullQualifiedClassNameInfo = FullQualifiedClassNameInfo(packageName, name)

        val savedTestInputParameters = ixnevioDirectory.loadTestInputParameters(fullQualifiedClassNameInfo)
        if (savedTestInputParameters != null) {
            savedTestInputParameters.methods?.forEach { methodInputParameters ->
                methodInputParameters.paths.forEach { pathInputParameters ->
                    val currentStatus = allStatus.firstOrNull { it.testName ==  pathInputParameters.testPathName }
                    val status = if (currentStatus != null) convertToTestExecutionStatus(currentStatus.status) else null
                    pathInputParameters.lastExecutionStatus = status
                }
            }

            ixnevioDirectory.saveInputParameters(fullQualifiedClassNameInfo, savedTestInputParameters)
        }
    }

    /**
     * Built from the saved file only, skipping paths without a status; empty when classModel is
     * null or no file exists.
     */
    fun currentTestExecutionStatus(): List<TestStatus> {
        val savedTestInputParameters = persisted()
        return if (classModel != null && savedTestInputParameters != null) {
            val methodStatuses = savedTestInputParameters.methods?.map { methodInputParameters ->
                methodInputParameters.paths.mapNotNull { pathInputParameters ->
                    if (pathInputParameters.lastExecutionStatus != null) {
                        TestStatus(
                            classModel!!.packageName,
                            classModel!!.name,
                            pathInputParameters.testPathName,
                            convertToTestRunningStatus(pathInputParameters.lastExecutionStatus!!)
                        )
                    } else null
                }
            } ?: listOf()

            methodStatuses.flatten()
        } else listOf()
    }

    /**
     * Acts only when this manager tracks the old name. If an old file exists, any file already
     * under the new name is deleted first, the old file is renamed, reloaded under the new name,
     * its type names rewritten and saved; if that reload returns null the method returns before
     * updating className. Without an old file only the in-memory names change.
     */
    override fun classRenamed(oldClassName: String, newClassName: String) {
        if (className?.fullName() == oldClassName) {
            val newClassNameFQ = FullQualifiedClassNameInfo.create(newClassName)

            val oldClassNameFQ = FullQualifiedClassNameInfo.create(oldClassName)
            if (ixnevioDirectory.existsInputParameterFile(oldClassNameFQ)) {
                val existsFileWithNewClassName = ixnevioDirectory.existsInputParameterFile(newClassNameFQ)
                if (existsFileWithNewClassName) {
                    ixnevioDirectory.deleteInputParametersFile(newClassNameFQ)
                }
                ixnevioDirectory.getInputParametersFile(oldClassNameFQ)
                    ?.renameTo(File(ixnevioDirectory.inputParametersFileName(newClassNameFQ)))

                val newTestInputParameters = ixnevioDirectory
                    .loadTestInputParameters(newClassNameFQ)?.copy()

                if (newTestInputParameters != null) {
                    newTestInputParameters.updateTypeName(oldClassName, newClassName)
                    ixnevioDirectory.saveInputParameters(newClassNameFQ, newTestInputParameters)
                } else {
                    return
                }

            }

            // Rebinds and re-monitors the file under the new name, then rewrites type names inside
            // the edited and original parameters.
            updateClassName(newClassNameFQ)
            currentInMemory()?.updateTypeName(oldClassName, newClassName)
            original?.updateTypeName(oldClassName, newClassName)
        }
    }

    /**
     * PASSED, FAILED and TIMEOUT map one to one; any other value becomes SKIPPED.
     */
    private fun convertToTestRunningStatus(status: TestFinalStatus): TestExecutionStatus {
        return when(status) {
            TestFinalStatus.PASSED -> TestExecutionStatus.SUCCESS
            TestFinalStatus.FAILED -> TestExecutionStatus.FAILED
            TestFinalStatus.TIMEOUT -> TestExecutionStatus.TIMEOUT
            else -> TestExecutionStatus.SKIPPED
        }
    }

    /**
     * Inverse of convertToTestRunningStatus; any unmatched status becomes SKIPPED.
     */
    private fun convertToTestExecutionStatus(status: TestExecutionStatus): TestFinalStatus {
        return when(status) {
            TestExecutionStatus.SUCCESS -> TestFinalStatus.PASSED
            TestExecutionStatus.FAILED -> TestFinalStatus.FAILED
            TestExecutionStatus.TIMEOUT -> TestFinalStatus.TIMEOUT
            else ->  TestFinalStatus.SKIPPED
        }
    }

    companion object {
        /**
         * A missing method throws IllegalArgumentException, while a missing path returns null; a
         * path must match both pathId and testPathName.
         */
        fun findByIdAndName(inputParameters: TestInputParameters, methodSignature: String, pathId: String, pathName: String): PathInputParameters? {
            val parameters = (inputParameters.methods
                .firstOrNull { m -> m.method.signature == methodSignature }
                ?: throw IllegalArgumentException("Method $methodSignature not found"))

            return parameters.paths
                .firstOrNull { p -> p.pathId == pathId && p.testPathName == pathName }
        }
    }

    private fun isSameMethod(
        modelMethod: MethodWithPaths,
        inputParametersMethod: MethodInputParameters
    ): Boolean {
        return inputParametersMethod.method.signature == modelMethod.info.signature
    }

    /**
     * Drops listeners, stops file watching, closes the directory and finally leaves the rename
     * topic.
     */
    fun close() {
        clear()
        fileChangeBus.disconnect()
        ixnevioDirectory.close()
        classRenameConnection.disconnect()
    }

    /**
     * Removes only the data listeners; parameters, model and file references stay as they are.
     */
    fun clear() {
        ixnevioDataListener.clear()
    }
}
