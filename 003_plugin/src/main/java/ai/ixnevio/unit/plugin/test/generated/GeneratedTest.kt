/*
 * Manages one generated test file for a class under test: it finds where the file lives, writes
 * generated content to it, watches it for edits and renames, and compiles and runs it while
 * passing progress to registered listeners. Construction resolves the output directory and file
 * path, then watches the file if it already exists; save() creates and writes the file and, when
 * executeTests is set, calls runTest. runTest hands off to launchTest, which compiles the file and
 * runs it through TestRunner; suite callbacks fill currentSuite and storedStatus. A non-null
 * storedStatus makes runTest do nothing; save, real edits and clear() reset it. modifiedTimestamp
 * holds the last VFS stamp seen, so change events that don't raise the stamp are ignored.
 */
package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.common.util.TestClassUtil
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.settings.IxnevioSettingsProvider
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.unit.plugin.base.FileChangeBus
import ai.ixnevio.unit.plugin.base.FileChangedListener
import ai.ixnevio.unit.plugin.base.FileRenamedListener
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.listeners.TestExecutionListener
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.ui.utils.getMethodHasTodo
import ai.ixnevio.unit.plugin.util.CompilerUtil
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.compiler.CompileContext
import com.intellij.openapi.compiler.CompilerManager
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import java.io.File
import javax.swing.JPanel
import org.apache.commons.lang3.ClassUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The default branch is taken only when the setting is exactly "src/test/java/", so
 * "src/test/java" without the trailing slash goes to the custom-directory route. For
 * "com.acme.Foo" the package passed on is "com.acme".
 */
fun getTestDirectory(project: Project, className: String, defaultOutputFolder: String): File {
    val packageName = ClassUtils.getPackageName(className)
    val testDirectory = IxnevioSettingsProvider.getInstance().settings.testDirectory
    return if ("src/test/java/" != testDirectory) {
        IxnevioCreateTestUtils.getCustomTestDirectory(project, testDirectory!!, packageName)
    } else {
        IxnevioCreateTestUtils.selectTargetDirectory(defaultOutputFolder, packageName)
    }
}

/**
 * When executeTests is false, saving or editing the file never starts a run; runTest must then be
 * called directly.
 */
class GeneratedTest(
    val project: Project,
    private val fileChangeBus: FileChangeBus,
    private val testModule: Module,
    defaultOutputFolder: String?,
    classUnderTest: ClassUnderTest,
    unitTestLibraryTemplate: UnitTestLibraryTemplate,
    private val executeTests: Boolean = true
) {

    private val log: Logger = LoggerFactory.getLogger(GeneratedTest::class.java)
    val current = this
    /**
     * This is reassigned when a rename is detected, so it can point to a path other than the one
     * computed at construction.
     */
    var file: File
    var virtualFile: VirtualFile? = null
    /**
     * This is null until a virtual file is loaded; while it is null, testWasModified reports false
     * unless virtualFile is also null.
     */
    private var modifiedTimestamp: Long? = null
    private val outputDirectory: File
    /**
     * Each listener list is iterated over a copy, so a listener may register or remove listeners
     * during a callback without a concurrent modification error.
     */
    private val runningListeners = mutableListOf<TestExecutionListener>()
    private val testNameListeners = mutableListOf<FileRenamedListener>()
    private val testChangeListeners = mutableListOf<FileChangedListener>()
    var currentSuite: SuiteTestExecution? = null
    private var classModel: ClassModel? = null
    /**
     * The result of the last finished or restored run; while it is set, runTest skips launching.
     */
    var storedStatus: List<TestStatus>? = null

    /**
     * The rename check runs first so that file points at the current path before change listeners
     * are told; the run goes ahead only if the stamp rose past the recorded one.
     */
    private val fileListener = object : FileChangedListener {
        override fun fileChanged(file: VirtualFile) {
            checkTestFileWasRenamed()
            if (testWasModified()) {
                storedStatus = null
                testChangeListeners.forEach { it.fileChanged(file) }
                modifiedTimestamp = virtualFile!!.modificationStamp
                if (executeTests) {
                    runTest()
                }
            }
        }
    }

    /**
     * outputDirectory must be set before file because the file path is built from it;
     * defaultOutputFolder!! throws when it is null.
     */
    init {
        outputDirectory = getTestDirectory(project, classUnderTest.className, defaultOutputFolder!!)
        // Only the short class name is used, so "com.acme.Foo" yields a test file named from
        // "Foo".
        file = TestClassUtil.getTestFile(ClassUtils.getShortClassName(classUnderTest.className), outputDirectory.path, unitTestLibraryTemplate)
        loadVirtualFile()
        // A file that doesn't exist yet is not watched here; save() starts watching after it
        // creates the file.
        if (hasTestFile()) {
            monitorChangesInTestFile()
        }
    }

    /**
     * If the stored path no longer exists but the virtual file's name differs from it, the virtual
     * file has followed a rename, so its path is adopted and rename listeners get the new name.
     */
    private fun checkTestFileWasRenamed() {
        virtualFile?.let { virtualFile ->
            if (!hasTestFile() && virtualFile.name != file.name) {
                file = File(virtualFile.path)
                testNameListeners.forEach { it.fileRenamed(file.name) }
            }
        }
    }

    /**
     * Listeners are told the run started at once; compiling and running happen later on the event
     * thread, and the compile callback is moved back onto it again.
     */
    private fun launchTest() {
        runningListeners.toList().forEach { it.testRunningStarted() }
        ApplicationManager.getApplication().invokeLater {
            val launchFile = virtualFile
            // A file that is missing or invalid is reported as a failed execution, and no compile
            // is started.
            if (launchFile == null || !launchFile.isValid) {
                runningListeners.toList().forEach { l -> l.testExecutionFailed() }
                return@invokeLater
            }
            launchFile.let {
                CompilerManager.getInstance(project)
                    .compile(arrayOf(it)) { aborted: Boolean, errors: Int, warnings: Int, compileContext: CompileContext ->
                        ApplicationManager.getApplication().invokeLater {
                            // This refresh is queued rather than done at once, so the existence
                            // check below still sees the current VFS state.
                            refresh()
                            val currentFile = virtualFile
                            // Tests run only after a compile that is not aborted, with zero errors,
                            // on a file that still exists. Every other outcome is reported as a
                            // compilation error.
                            if (!aborted && errors == 0 && currentFile != null && currentFile.exists()) {
                                TestRunner(
                                    project,
                                    testModule
                                ).runTests(
                                    listOf(currentFile),
                                    createSuiteListener()
                                )
                            } else {
                                log.error(
                                    "Following compilation errors found on generated tests (UI): \n" +
                                            CompilerUtil.errorMessagesToString(
                                                compileContext
                                            )
                                )
                                runningListeners.toList().forEach { it.testCompilationError() }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Returns null when there is no valid virtual file; the class lookup reads PSI, so it runs
     * inside a read action.
     */
    fun getReferenceClass(): PsiClass? {
        refresh()
        if (virtualFile != null && virtualFile!!.isValid) {
            return ApplicationManager.getApplication().runReadAction(Computable {
                getDefaultPsiClassForVirtualFile(
                    project,
                    virtualFile!!
                )
            })
        }
        return null
    }

    private fun createSuiteListener(): SuiteTestExecutionListener {
        return object : SuiteTestExecutionListener {
            override fun init() {
            }

            override fun suiteStarted(suite: SuiteTestExecution) {
                currentSuite = suite
            }

            override fun suiteFinished(suite: SuiteTestExecution) {
                // The status is stored and the current suite cleared before listeners are told, so
                // a listener that reads this object sees the finished state, and later runTest
                // calls skip until the status is reset.
                storedStatus = suite.getStatus()
                currentSuite = null
                runningListeners.toList().forEach { it.suiteFinished(suite) }
            }

            override fun testStarted(className: String, testName: String, suite: SuiteTestExecution) {
                runningListeners.toList().forEach { it.testExecutionStarted(testName, suite) }
            }

            override fun testFinished(className: String, testName: String, suite: SuiteTestExecution) {
                runningListeners.toList().forEach { it.testExecutionFinished(testName, suite) }
            }

            override fun testStatusUpdated(className: String, testName: String, suite: SuiteTestExecution) {
                runningListeners.toList().forEach { it.testStatusUpdated(testName, suite) }
            }
        }
    }

    /**
     * This returns at once while a status is stored; the rest runs later on the event thread.
     */
    fun runTest() {
        if (storedStatus != null) return
        ApplicationManager.getApplication().invokeLater {
            refresh()
            if (!hasTestFile()) {
                runningListeners.toList().forEach { it.testExecutionFailed() }
                return@invokeLater
            }
            // A file that belongs to no module is treated as not runnable and reported as a
            // failure.
            val file = virtualFile?.takeIf { virtualBelongsToSomeModule() }
            if (file != null) {
                // The stamp is recorded before launching so that the run itself is not taken as a
                // user edit.
                modifiedTimestamp = file.modificationStamp
                launchTest()
            } else {
                runningListeners.toList().forEach { it.testExecutionFailed() }
            }
        }
    }

    /**
     * The module lookup uses the project index, so it runs in a read action; it needs virtualFile
     * to be set.
     */
    private fun virtualBelongsToSomeModule(): Boolean {
        return ApplicationManager.getApplication().runReadAction(Computable {
            val module = ProjectFileIndex.getInstance(project).getModuleForFile(virtualFile!!)
            return@Computable module != null
        })
    }

    fun addTestExecutionListener(listener: TestExecutionListener) {
        runningListeners.add(listener)
    }

    fun addTestRenameListener(listener: FileRenamedListener) {
        testNameListeners.add(listener)
    }

    fun addTestChangeListener(listener: FileChangedListener) {
        testChangeListeners.add(listener)
    }

    /**
     * The stored classModel is passed as it is, so it stays null unless updateClassModel was
     * called. The generated text is returned, not written; save() writes it.
     */
    fun generate(
        classLoader: ClassLoader,
        inputParameters: TestInputParameters,
        unitTestLibraryTemplate: UnitTestLibraryTemplate,
        testInputParameters: TestInputParameters?,
        javaVersion: Int
    ): String {
        return CoreFacadeFactory.getTestGenerationFacade()
            .generate(
                classLoader,
                classModel,
                inputParameters,
                unitTestLibraryTemplate,
                file,
                testInputParameters,
                javaVersion
            )
    }

    /**
     * Compares testName exactly with the names of methods that carry a JUnit 4 or JUnit 5 test
     * annotation. If indexes aren't ready, a retry is queued for smart mode but this call still
     * gets the empty list and returns false.
     */
    fun hasTestWithName(testName: String): Boolean {
        if (!file.exists()) return false
        refresh()
        return if (virtualFile != null && virtualFile!!.exists()) {
            ApplicationManager.getApplication().runReadAction(Computable<List<String>> {
                CatchError.callWithCatchTyped<List<String>> {
                    var classMethods: List<String> = emptyList()
                    val psiClass = getDefaultPsiClassForVirtualFile(project, virtualFile!!)
                        ?: return@callWithCatchTyped emptyList()
                    try {
                        classMethods = extractMethodsWithTestAnnotation(psiClass)
                    } catch (e: IndexNotReadyException) {
                        DumbService.getInstance(project).runWhenSmart {
                            ApplicationManager.getApplication().runWriteAction { classMethods = extractMethodsWithTestAnnotation(psiClass) }
                        }
                    }
                    return@callWithCatchTyped classMethods
                }
            }).any { it == testName }
        } else {
            false
        }
    }

    /**
     * Returns false when the file is absent, has no resolvable class, or indexes aren't ready.
     */
    fun testHasTodo(testName: String): Boolean {
        if (!file.exists()) return false
        refresh()
        return if (virtualFile != null && virtualFile!!.exists()) {
            ApplicationManager.getApplication().runReadAction(Computable<Boolean> {
                try {
                    val psiClass = getDefaultPsiClassForVirtualFile(project, virtualFile!!) ?: return@Computable false
                    return@Computable getMethodHasTodo(project, psiClass.qualifiedName!!, testName)
                } catch (e: IndexNotReadyException) {
                    return@Computable false
                }
            })
        } else {
            false
        }
    }

    /**
     * Only methods returned by psiClass.methods are checked, and each annotation is matched by its
     * fully qualified name against the two marker classes; a null class yields an empty list.
     */
    private fun extractMethodsWithTestAnnotation(psiClass: PsiClass?): List<String> {
        return psiClass?.methods
            ?.filter { method -> method.annotations.any { annotation -> listOf(TestLibrary.JUNIT5.markerClass, TestLibrary.JUNIT4.markerClass).contains(annotation.qualifiedName) } }
            ?.map { method -> method.name } ?: emptyList()
    }

    /**
     * Returns false only when the parent directory can't be created; otherwise it writes and
     * returns true.
     */
    fun save(content: String): Boolean {
        if (createFile()) {

            loadVirtualFile()
            // The listener is detached before writing so that this write doesn't fire fileListener
            // and start a second run.
            fileChangeBus.removeVirtualFileChangeListener(virtualFile!!, fileListener)
            // A synchronous, non-recursive refresh that reloads children, so the VFS reflects a
            // file that may have just been created.
            VfsUtil.markDirtyAndRefresh(false, false, true, arrayOf(virtualFile!!))
            // The write goes through a write command, which gives it the write lock VFS content
            // changes need.
            WriteCommandAction.runWriteCommandAction(project) {
                virtualFile!!.setBinaryContent(content.toByteArray())
            }
            // The stamp after writing becomes the new baseline, so only later edits count as
            // modifications.
            modifiedTimestamp = virtualFile!!.modificationStamp
            storedStatus = null
            monitorChangesInTestFile()
            if (executeTests) {
                runTest()
            }
            return true
        }
        return false
    }

    /**
     * Reads through the virtual file; returns null when the file doesn't exist on disk.
     */
    fun content(): String? {
        if (!file.exists()) return null
        return LoadTextUtil.loadText(virtualFile!!).toString()
    }

    fun updateClassModel(classModel: ClassModel) {
        this.classModel = classModel
    }

    /**
     * mkdirs' result isn't relied on; the parent's existence is checked afterwards, and
     * createNewFile's result is ignored.
     */
    private fun createFile(): Boolean {
        if (file.exists()) return true
        file.parentFile?.let {
            it.mkdirs()
            if (!file.parentFile.exists()) {
                return false
            }
        }
        file.createNewFile()
        return true
    }

    fun fileName(): String {
        return file.name
    }

    /**
     * The refresh is queued for later on the event thread with the modality of a new panel, so
     * callers continue before it happens; an IndexNotReadyException leads to a retry once indexing
     * ends.
     */
    fun refresh() {
        try {
            val runnable = Runnable { VfsUtil.markDirtyAndRefresh(false, false, false, virtualFile) }
            ApplicationManager.getApplication().invokeLater(runnable, ModalityState.stateForComponent(JPanel()))
        } catch (e: IndexNotReadyException) {
            DumbService.getInstance(project)
                .smartInvokeLater {
                    refresh()
                }
        }
    }

    /**
     * Only a file that exists is watched; virtualFile!! throws if the virtual file was never
     * loaded.
     */
    private fun monitorChangesInTestFile() {
        virtualFile!!.let { file ->
            if (file.exists()) {
                fileChangeBus.addVirtualFileChangeListener(file, fileListener)
            }
        }
    }

    /**
     * After close, virtualFile is null, so methods that dereference it with !! throw, and no
     * listener gets further events.
     */
    fun close() {
        virtualFile = null
        fileChangeBus.disconnect()
        runningListeners.clear()
        testNameListeners.clear()
        testChangeListeners.clear()
    }

    fun hasTestFile() = file.exists()

    fun getOutputDirectory(): String = outputDirectory.absolutePath

    /**
     * Clearing the status lets the next runTest launch again; listeners are notified over a copy
     * of the list.
     */
    fun clear() {
        storedStatus = null
        ArrayList(runningListeners).forEach { it.testExecutionCleared() }
    }

    /**
     * Setting a restored status makes runTest skip until clear(), save() or an edit resets it.
     */
    fun restoreLastStatus(status: List<TestStatus>) {
        storedStatus = status
        runningListeners.toList().forEach { it.testRestored() }
    }

    /**
     * With a recorded stamp of 5, a current stamp of 7 gives true and a current stamp of 5 gives
     * false; a missing virtual file always gives true.
     */
    private fun testWasModified(): Boolean {
        return if (virtualFile == null) {
            true
        } else {
            modifiedTimestamp != null && virtualFile!!.modificationStamp > modifiedTimestamp!!
        }
    }

    /**
     * Loads at most once while virtualFile is null; the !! throws if the file can't be found, and
     * the current stamp becomes the baseline.
     */
    private fun loadVirtualFile() {
        if (file.exists() && virtualFile == null) {
            virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!
            modifiedTimestamp = virtualFile!!.modificationStamp
        }
    }
}
