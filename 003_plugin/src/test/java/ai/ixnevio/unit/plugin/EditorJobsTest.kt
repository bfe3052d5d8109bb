package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.test.generated.TestGenerationPhase
import ai.ixnevio.unit.plugin.ui.editor.BannerPanel
import ai.ixnevio.unit.plugin.ui.editor.IxnevioEditor
import ai.ixnevio.unit.plugin.ui.editor.IxnevioVirtualFile
import ai.ixnevio.unit.plugin.ui.testcode.PhasePanel
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import standin.intellij.host.HostWindow

/** The Ixnevio editor: opening it, designing and running a test in it, and keeping it in step with the source. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class EditorJobsTest {

    private val testFile get() = File(Ide.projectDir, "src/test/java/com/example/CalculatorIxnevioGeneratedTest.java")
    // The plugin keeps the package as one folder name (IxnevioDirectory.inputParametersFileName).
    private val yaml get() = File(Ide.projectDir, ".ixnevio/com.example/CalculatorInputParameters.yaml")

    /** Each job starts from a window without a designer: the launcher brings an open one to the front instead. */
    @BeforeEach
    fun closeOpenDesigner() = closeDesigner()

    @Test
    @Order(1)
    fun editorOpensForTheClassAndForAMethodFromTheGutterAndTheEditorMenu() {
        assertTrue(Ide.signIn())
        // The class line's gutter marker, a method line's gutter marker, the editor popup group.
        Ide.act("--file", calculator, "--line", "3", "--gutter", "Launch Ixnevio AI")
        assertEquals("com.example.Calculator", classUnderTest(designer()).className)
        closeDesigner()
        Ide.act("--file", calculator, "--line", "9", "--gutter", "Launch Ixnevio AI")
        assertEquals("divide", classUnderTest(designer()).getTestMethod()!!.name)
        // Another method chosen in the designer is the one the class under test then answers with.
        classUnderTest(designer()).setTestMethod(SignatureInfo("isPositive", listOf("int")))
        assertEquals("isPositive", classUnderTest(designer()).getTestMethod()!!.name)
        closeDesigner()
        Ide.act("--file", calculator, "--line", "17", "--action", "Ixnevio.EditorActionsGroup", "--child", IxnevioBundle.message("launch_ixnevio"))
        assertEquals("isPositive", classUnderTest(designer()).getTestMethod()!!.name)
    }

    @Test
    @Order(2)
    fun pathTestDataIsPreviewedSavedAndRun() {
        Ide.signIn()
        // The user fills divide's test data, previews the test, saves it; it is then run.
        val editor = divideDesigner()
        val runs = Ide.runsEnded.get()
        designAndSaveDivideTest(editor)
        assertTrue(testFile.readText().contains("calculator.divide(dividend, divisor)"))
        assertTrue(testFile.readText().contains("int dividend = 10;"))
        Ide.waitFor { yaml.readText().contains("testDivide") }
        Ide.waitFor { phase(editor, TestGenerationPhase.TEST_EXECUTION_VERIFIED) }
        Ide.waitForRunsToEnd(runs)
    }

    @Test
    @Order(3)
    fun sourceEditRaisesTheReloadBannerThenTheReviewOfChanges() {
        Ide.signIn()
        val editor = divideDesigner()
        if (!testFile.exists()) designAndSaveDivideTest(editor)
        // A new method is typed into the source and the file saved with Ctrl+S.
        save(File(Ide.projectDir, calculator), ctrlS = true) {
            it.replace("    public boolean isPositive", "    public int negate(int value) {\n        return -value;\n    }\n\n    public boolean isPositive")
        }
        // The designer no longer matches the class: it is blocked behind the reload banner.
        val designerPanel = find(editor) { it.name == "Ixnevio Main Panel" } as Container
        Ide.waitFor(10) { onEdt { walk(designerPanel).filterIsInstance<JButton>().filter { it.isShowing }.let { it.isNotEmpty() && it.none { button -> button.isEnabled } } } }
        click(editor, IxnevioBundle.message("reload"), inBanner = true)
        var summary = ""
        Dialogs.answer(IxnevioBundle.message("test_case_update")) { dialog ->
            summary = walk(dialog).filterIsInstance<JLabel>().joinToString("\n") { it.text ?: "" }
            Dialogs.click(dialog, IxnevioBundle.message("regenerate_test_code"))
        }
        click(editor, IxnevioBundle.message("review_changes"), inBanner = true)
        Ide.waitFor { summary.isNotEmpty() }
        assertTrue(IxnevioBundle.message("new_identified_test_case") in summary, summary)
        assertTrue("negate" in summary, summary)
        // Regenerating from the review keeps the saved test of divide, which the change didn't touch.
        val runs = Ide.runsEnded.get()
        saveFromPreview()
        Ide.waitForRunsToEnd(runs)
        assertTrue("int dividend = 10;" in testFile.readText(), testFile.readText())
        assertTrue(Regex("testPathName: testDivide\\s+truncated: false").containsMatchIn(yaml.readText()), yaml.readText())
    }

    companion object {
        private const val calculator = "src/main/java/com/example/Calculator.java"
        private val source = File(Ide.projectDir, calculator).readText()

        /** Leaves the project as the class found it: no designer, the first source, no saved test. */
        @JvmStatic
        @AfterAll
        fun restoreTheProject() = with(EditorJobsTest()) {
            closeDesigner()
            save(File(Ide.projectDir, calculator)) { source }
            listOf(testFile, yaml).forEach { it.delete(); LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it) }
        }
    }

    private fun phase(editor: IxnevioEditor, phase: TestGenerationPhase) =
        find(editor) { it is JLabel && SwingUtilities.getAncestorOfClass(PhasePanel::class.java, it) != null && it.text == phase.description }

    /** Edits the file's document and saves it, as the editor does, or with Ctrl+S in the IDE window. */
    private fun save(file: File, ctrlS: Boolean = false, edit: (String) -> String) = onEdt {
        val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!)!!
        WriteCommandAction.runWriteCommandAction(Ide.project) { document.setText(edit(document.text)) }
        if (ctrlS) HostWindow.frame()!!.rootPane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)).actionPerformed(null)
        else FileDocumentManager.getInstance().saveDocument(document)
    }

    /** Fills the only path of divide with 10 / 2 = 5, previews the generated test and saves it. */
    private fun designAndSaveDivideTest(editor: IxnevioEditor) {
        click(editor, "testDivide")
        val fields = Ide.waitFor { onEdt { walk(editor.component).filterIsInstance<JTextField>().filter { it.javaClass.simpleName == "SPValueTextField" } }.takeIf { it.size == 3 } }
        // dividend, divisor and the expected result, each confirmed with Enter.
        listOf("10", "2", "5").zip(fields).forEach { (value, field) -> onEdt { field.text = value; field.postActionEvent() } }
        click(editor, IxnevioBundle.message("generated_test_code"))
        saveFromPreview()
    }

    /** Saves the test shown in the comparison window and waits until the window has closed. */
    private fun saveFromPreview() {
        val preview = Ide.waitFor { Window.getWindows().filterIsInstance<JFrame>().firstOrNull { it.isShowing && it.title == IxnevioBundle.message("test_comparison_title", testFile.name) } }
        val save = onEdt { walk(preview).filterIsInstance<AbstractButton>().first { it.text == IxnevioBundle.message("save_test") } }
        SwingUtilities.invokeLater { save.doClick() }
        Ide.waitFor { !preview.isDisplayable }
    }

    private fun divideDesigner(): IxnevioEditor {
        Ide.act("--file", calculator, "--line", "9", "--gutter", "Launch Ixnevio AI")
        return designer()
    }

    private fun classUnderTest(editor: IxnevioEditor) = (editor.virtualFile as IxnevioVirtualFile).classUnderTest!!

    /** Waits for the Ixnevio editor's tab and for its designer, which shows once the build and the model extraction are done. */
    private fun designer(): IxnevioEditor {
        val editor = Ide.waitFor { FileEditorManager.getInstance(Ide.project).allEditors.filterIsInstance<IxnevioEditor>().singleOrNull() }
        assertTrue(editor.component in HostWindow.editorTabs())
        Ide.waitFor(90) { find(editor) { it.name == "Ixnevio Main Panel" } }
        return editor
    }

    private fun closeDesigner() {
        FileEditorManager.getInstance(Ide.project).allEditors.filterIsInstance<IxnevioEditor>().forEach { HostWindow.removeEditorTab(it.component) }
        Ide.waitFor { FileEditorManager.getInstance(Ide.project).allEditors.none { it is IxnevioEditor } }
    }

    /** Clicks the editor's button with the text, as a user, without waiting for what it opens. */
    private fun click(editor: IxnevioEditor, text: String, inBanner: Boolean = false) {
        val button = Ide.waitFor {
            find(editor) { it is AbstractButton && it.text == text && generateSequence(it as Component) { c -> c.parent }.all { c -> c.isVisible } && (!inBanner || SwingUtilities.getAncestorOfClass(BannerPanel::class.java, it) != null) }
        } as AbstractButton
        SwingUtilities.invokeLater { button.doClick() }
    }

    private fun find(editor: IxnevioEditor, what: (Component) -> Boolean): Component? = onEdt { walk(editor.component).firstOrNull(what) }


}
