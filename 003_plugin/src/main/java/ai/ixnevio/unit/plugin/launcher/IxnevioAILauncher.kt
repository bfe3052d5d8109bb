/*
 * Opens an Ixnevio editor tab for a source file, either by focusing one already open for that file
 * or by building a new one after a series of environment checks. The launch method loads settings
 * and scans the open editors. If none match, createAndOpenNewIxnevioEditor resolves the test
 * module and class, runs checks that add failures to one InitializationErrors list, and shows them
 * in a dialog if any fail. Only when every check passes and the file is in source content does it
 * queue, on the application thread, the creation of a ClassUnderTest and IxnevioVirtualFile and
 * open that file. An exception thrown while launching is logged and turned into an editor built
 * from that exception.
 */
package ai.ixnevio.unit.plugin.launcher

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.launcher.InitializationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrorsDialog
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsUtil
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.editor.IxnevioEditor
import ai.ixnevio.unit.plugin.ui.editor.IxnevioVirtualFile
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod
import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle
import ai.ixnevio.unit.plugin.util.BazelUtil
import ai.ixnevio.unit.plugin.util.checkJavaVersionWithinRequiredJavaVersions
import ai.ixnevio.unit.plugin.util.checkProjectHasValidTestLibraries
import ai.ixnevio.unit.plugin.util.getTemplateLibrary

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

import org.slf4j.LoggerFactory
import org.slf4j.MDC

class IxnevioAILauncher {
    private val log = LoggerFactory.getLogger(IxnevioAILauncher::class.java)

    /**
     * When referenceMethod is null, the class under test is taken from the file itself rather than
     * from a method.
     */
    fun launch(
        project: Project,
        virtualFile: VirtualFile,
        document: Document,
        referenceMethod: PsiMethod? = null
    ) {
        try {
            IxnevioSettingsUtil.loadIxnevioSettings(project)

            // An already open Ixnevio editor for the same source file is brought to the front
            // instead of opening a second one. The cast assumes every IxnevioEditor's virtual file
            // is a IxnevioVirtualFile.
            val sameFileEditors = FileEditorManager.getInstance(project)
                .allEditors
                .filterIsInstance<IxnevioEditor>()
                .filter { (it.virtualFile as IxnevioVirtualFile).originalVirtualFile == virtualFile }

            if (sameFileEditors.isNotEmpty()) {
                // If several editors match, only the first is brought to the front.
                val editor = sameFileEditors.first()

                FileEditorManager.getInstance(project)
                    .openFile(editor.virtualFile, true)
            } else {
                createAndOpenNewIxnevioEditor(project, virtualFile, document, referenceMethod)
            }
        } catch (e: Exception) {
            log.error(e.message, e)
            this.createAndOpenNewIxnevioEditorWithError(project, virtualFile, document, e)
        }
    }

    private fun createAndOpenNewIxnevioEditorWithError(
        project: Project,
        virtualFile: VirtualFile,
        document: Document,
        exception: Exception
    ) {
        // This constructor takes the exception instead of module and class data, so the opened tab
        // presents the failure rather than a test setup.
        val ixnevioVirtualFile = IxnevioVirtualFile(
            project,
            virtualFile,
            document,
            exception
        )
        FileEditorManager.getInstance(project).openFile(ixnevioVirtualFile, true)
    }

    private fun createAndOpenNewIxnevioEditor(
        project: Project,
        virtualFile: VirtualFile,
        document: Document,
        referenceMethod: PsiMethod? = null
    ) {

        // Starts as the passed method and is cleared below when the class comes from the file
        // instead, so it is reported only alongside its own class.
        var methodBeingTested = referenceMethod

        val fileIndex = ProjectRootManager.getInstance(project).fileIndex

        // May be null; in that case the next check shows a dialog and returns false, which is what
        // keeps the non-null assertion on modulesInfo further down from failing.
        val modulesInfo = ModulesUtil.getTestModuleForFile(project, virtualFile)

        if (!checkProjectIsAbleToHaveTests(project, modulesInfo)) return

        // The elvis branch runs when referenceMethod is null or has no parent, and it falls back
        // to the file's default class, which may itself be null.
        val referenceClass =
            referenceMethod?.parent as PsiClass? ?: let {
                methodBeingTested = null
                getDefaultPsiClassForVirtualFile(project, virtualFile)
            }

        // Clearing first drops logging context left on this thread by an earlier launch before the
        // new class and method names are set.
        MDC.clear()
        MDC.put("class_under_test", referenceClass?.qualifiedName)
        MDC.put("method_under_test", methodBeingTested?.name)

        log.info("Plugin Launched!")

        val modulesLibrariesService = ModulesLibrariesService.getInstance(project)

        val moduleLibraries = modulesLibrariesService.getLibraries(modulesInfo!!.mainModule, true)

        // Every check below adds to this one list instead of stopping early, so the user sees all
        // problems in a single dialog.
        val errors = InitializationErrors()
        BazelUtil.bazelProjectChecks(
            moduleLibraries,
            project,
            modulesInfo,
            errors,
        )
        checkFileHasClass(virtualFile, referenceClass, errors)
        // A null class fails both this check and the one above, so a file without a class reports
        // two errors.
        checkClassHasTestableMethods(referenceClass, errors)
        checkProjectHasValidTestLibraries(moduleLibraries, errors)
        checkJavaVersionWithinRequiredJavaVersions(moduleLibraries, errors)

        // On any error the dialog is the only outcome and no editor is opened.
        if (errors.hasErrors()) {
            showInitializationErrors(project, errors)
            return
        }

        // Files outside source content are only logged; no dialog or editor is shown.
        if (fileIndex.isInSourceContent(virtualFile)) {
            // Editor creation is deferred to the application's event queue.
            ApplicationManager.getApplication().invokeLater {
                val referenceMethodSignature = methodBeingTested?.let { getSignatureInfoFromPsiMethod(it) }
                val classUnderTest = ClassUnderTest(
                    project,
                    modulesInfo,
                    referenceClass!!.qualifiedName!!.toString(),
                    referenceMethodSignature
                )

                val ixnevioVirtualFile = IxnevioVirtualFile(
                    project,
                    virtualFile,
                    document,
                    modulesInfo,
                    classUnderTest,
                    getTemplateLibrary(project, modulesInfo)
                )
                FileEditorManager.getInstance(project).openFile(ixnevioVirtualFile, true)
            }
        } else {
            log.error("File doesn't belongs to a source code folder " + virtualFile.path)
        }
    }

    private fun showInitializationErrors(
        project: Project,
        errors: InitializationErrors
    ) {
        // The empty lambda is the callback passed to the dialog, which does nothing here.
        val dialog = InitializationErrorsDialog(project, errors) {}
        dialog.show()
    }

    private fun checkClassHasTestableMethods(
        referenceClass: PsiClass?,
        errors: InitializationErrors
    ) {
        // A null class counts as having no testable methods.
        val hasPublicMethods = referenceClass != null && referenceClass.hasPublicProtectedOrClassVisibilityMethods()
        if (!hasPublicMethods) {
            errors.add(
                InitializationError(
                    IxnevioBundle.message("class_without_testable_methods"),
                    IxnevioUrlsBundle.getDocLink("UNIT_TEST_DEPENDENCY_DOCS_LINK"),
                )
            )
            IxnevioPluginTelemetry.environmentSetupClassWithoutTestableMethodError()
        }
    }

    private fun checkFileHasClass(
        virtualFile: VirtualFile,
        referenceClass: PsiClass?,
        errors: InitializationErrors
    ) {
        if (referenceClass == null) {
            errors.add(
                InitializationError(
                    IxnevioBundle.message("file_without_class", virtualFile.name),
                    IxnevioUrlsBundle.getDocLink("UNIT_TEST_DEPENDENCY_DOCS_LINK"),
                )
            )
            IxnevioPluginTelemetry.environmentSetupFileWithoutClassError()
        }
    }

    /**
     * This check uses its own error list and shows it immediately, so the caller can stop before
     * loading libraries or running the other checks.
     */
    private fun checkProjectIsAbleToHaveTests(project: Project, moduleInfo: ModuleInfo?): Boolean {
        val errors = InitializationErrors()

        // A missing module and a module that cannot hold tests give the same message. A test
        // folder is checked only when the module is usable.
        if (moduleInfo == null || !moduleInfo.isAbleToHaveTests) {
            errors.add(
                InitializationError(
                    IxnevioBundle.message("project_without_test_module"),
                    IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")
                )
            )
        } else if (moduleInfo.testFolder == null) {
            errors.add(
                InitializationError(
                    IxnevioBundle.message("project_without_test_folder"),
                    IxnevioUrlsBundle.getDocLink("JETBRAINS_TEST_ROOT_DOC_LINK")
                )
            )
        }

        if (errors.hasErrors()) {
            // Both failure cases send the same telemetry event.
            IxnevioPluginTelemetry.environmentSetupTestFolderDoesNotExistError()
            showInitializationErrors(project, errors)
            return false
        }

        return true
    }

    /**
     * Constructors never count. Any other method counts when none of its modifier elements is
     * "private".
     */
    private fun PsiClass.hasPublicProtectedOrClassVisibilityMethods(): Boolean {
        // For example, a class with only a constructor and a "private void run()" returns false,
        // while adding "void stop()" with no modifiers, or "public static int size()", makes it
        // true. A class with no methods returns false.
        return this.methods.any { method ->
            if (method.isConstructor) {
                false
            } else {
                method.modifierList.children.isEmpty() || method.modifierList.children.none {
                    it.text == "private"
                }
            }
        }
    }
}
