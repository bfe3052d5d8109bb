package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationSummaryViewPanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationViewToolWindow
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.ID
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.intellij.host.Host

/** One-shot and batch generation: tests written, built and run, with the results in the "Ixnevio" tool window. */
class GenerationJobsTest {

    private val example = File(Ide.projectDir, "src/main/java/com/example")
    private val tests = File(Ide.projectDir, "src/test/java/com/example")
    private val added = mutableListOf<File>()

    /** What other jobs may have left in the shared project: put aside for each test, so it runs on the defaults. */
    private val shared = listOf(tests, File(Ide.projectDir, ".ixnevio/com.example"), File(Ide.projectDir, ".ixnevio/settings.json"),
        File(Ide.projectDir, "batch-execution.output"))
    private val aside = Files.createTempDirectory("aside").toFile()

    @BeforeEach
    fun signInAndStartFromTheDefaults() {
        assertTrue(Ide.signIn())
        Ide.waitForRunsToEnd()
        shared.forEachIndexed { i, file -> if (file.exists()) file.renameTo(File(aside, "$i")) }
        shared.forEach { LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it) }
        onEdt { BatchGenerationViewToolWindow.Manager.removeSummaryContent(Ide.project) }
    }

    /** Leaves the shared project as it was: no generated tests or added sources, and what was put aside back. */
    @AfterEach
    fun restoreTheProject() {
        added.forEach { it.delete() }
        shared.forEachIndexed { i, file -> file.deleteRecursively(); File(aside, "$i").takeIf { it.exists() }?.renameTo(file) }
        (added + shared).forEach { LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it) }
    }

    @Test
    fun unitTestsForAClassAreWrittenBuiltAndRun() {
        // From the editor popup: every method of Calculator gets a test (other jobs may have added methods).
        Ide.act("--action", "Ixnevio.EditorActionsGroup", "--child", "Generate Unit Test For All Methods",
            "--file", "src/main/java/com/example/Calculator.java", "--line", "3")
        val summary = waitForRunCompleted()
        val test = File(tests, "CalculatorIxnevioGeneratedTest.java").readText()
        listOf("testAdd", "testDivide", "testIsPositive").forEach { assertTrue(test.contains("void $it("), it) }
        assertTrue(summary.contains("Source files processed: 1"), summary)
        assertTrue(summary.contains("Test files created: 1"), summary)
        assertTrue(summary.contains("Test cases verified: ${testCount(test)}"), summary)
        assertTrue(File(Ide.projectDir, ".ixnevio/com.example/CalculatorInputParameters.yaml").isFile)
        // The test class selected in the tree shows its four phases.
        val details = onEdt {
            val panel = BatchGenerationViewToolWindow.Manager.getExecutionPanel(Ide.project)
            val tree = walk(panel).filterIsInstance<JTree>().single()
            val pkg = tree.model.getChild(tree.model.root, 0)
            tree.selectionPath = TreePath(arrayOf(tree.model.root, pkg, tree.model.getChild(pkg, 0)))
            texts(panel)
        }
        listOf("Analyzing the", "Generate test code", "Building test file", "Run the test").forEach { assertTrue(details.contains(it), details) }
    }

    @Test
    fun unitTestForOneMethodFromTheGutter() {
        // From the gutter: only divide gets a test.
        Ide.act("--gutter", "Generate Unit Test", "--file", "src/main/java/com/example/Calculator.java", "--line", "9")
        val summary = waitForRunCompleted()
        val test = File(tests, "CalculatorIxnevioGeneratedTest.java").readText()
        assertTrue(test.contains("void testDivide("), test)
        assertFalse(test.contains("void testAdd("), test)
        assertTrue(summary.contains("Test cases verified: 1"), summary)
    }

    @Test
    fun integrationTestsForAController() {
        // A @RestController with the Spring libraries in lib/ gets MockMvc tests.
        addSpringController()
        Ide.act("--action", "Ixnevio.EditorActionsGroup", "--child", "Generate Integration Test For All Methods",
            "--file", "src/main/java/com/example/GreetingController.java", "--line", "9")
        val summary = waitForRunCompleted()
        val test = File(tests, "GreetingControllerIxnevioGeneratedIntegrationTest.java").readText()
        assertTrue(test.contains("MockMvcRequestBuilders.get(\"/sum\")"), test)
        assertTrue(test.contains("MockMvcRequestBuilders.get(\"/greeting\")"), test)
        assertTrue(summary.contains("Test cases verified: 2 ( Succeeded 2 )"), summary)
        val yaml = File(Ide.projectDir, ".ixnevio/com.example/GreetingControllerITInputParameters.yaml")
        assertTrue(Ide.waitFor { yaml.isFile })
        assertTrue(yaml.readText().contains("sum"))
    }

    @Test
    fun batchForAPackageRunsAfterTheCreditGatedDialog() {
        // The project view action on the package, confirmed in its dialog with divide excluded;
        // then the tree and summary.
        var generateEnabled = false
        var classes = emptyList<String>()
        Dialogs.answer(IxnevioBundle.message("batch_generation_title")) { dialog ->
            classes = walk(dialog).filterIsInstance<JTree>().single().model.let { listOf(it.root.toString()) + rows(it, it.root) }
            Dialogs.textFields(dialog).first().text = "divide"
            val generate = walk(dialog).filterIsInstance<AbstractButton>().first { it.text == IxnevioBundle.message("generated_test_code") }
            generateEnabled = generate.isEnabled
            generate.doClick()
        }
        val credits = UsageCreditLimitManager.getInstance().currentCredits
        projectViewAction("Ixnevio.BatchGenerate", arrayOf(onEdt { PsiManager.getInstance(Ide.project).findDirectory(vfs(example))!! }))
        val summary = waitForRunCompleted()
        assertTrue(generateEnabled)
        // The dialog's tree names the source root, the package and its class; the class written used one credit.
        assertEquals(listOf("src/main/java", "com.example", "com.example/Calculator"), classes)
        assertEquals(credits - 1, UsageCreditLimitManager.getInstance().currentCredits)
        assertTrue(summary.contains("Source files processed: 1"), summary)
        val test = File(tests, "CalculatorIxnevioGeneratedTest.java").readText()
        assertFalse(test.contains("testDivide"), test)
        assertTrue(summary.contains("Test cases verified: ${testCount(test)}"), summary)
        val tree = onEdt { walk(BatchGenerationViewToolWindow.Manager.getExecutionPanel(Ide.project)).filterIsInstance<JTree>().single() }
        val nodes = onEdt { rows(tree.model, tree.model.root) }
        assertTrue(nodes.contains("com.example/CalculatorIxnevioGeneratedTest"), nodes.toString())
    }

    @Test
    fun moduleBatchSavesItsReport() {
        // The module picked in its dialog is generated without a confirmation, and the report is saved.
        Dialogs.answer("Select Source Module") { dialog -> Dialogs.click(dialog, "Select") }
        projectViewAction("Ixnevio.BatchGenerateModule", null)
        waitForRunCompleted()
        val report = File(Ide.projectDir, "batch-execution.output")
        assertTrue(Ide.waitFor { report.isFile })
        val text = report.readText()
        val cases = testCount(File(tests, "CalculatorIxnevioGeneratedTest.java").readText())
        assertTrue(text.contains("Number of test files: 1") && text.contains("Number of test cases created: $cases"), text)
    }

    @Test
    fun stopExecutionEndsTheRunBeforeItsTestsRun() {
        // The tool window's "Stop execution" link, clicked once the analysis has begun.
        Ide.act("--action", "Ixnevio.EditorActionsGroup", "--child", "Generate Unit Test For All Methods",
            "--file", "src/main/java/com/example/Calculator.java", "--line", "3")
        val stop = Ide.waitFor { onEdt { walk(BatchGenerationViewToolWindow.Manager.getExecutionPanel(Ide.project))
            .filterIsInstance<AbstractButton>().firstOrNull { it.text == "Stop execution" && it.isVisible } } }
        onEdt { stop.doClick() }
        Ide.waitFor { statusText().contains("canceled by the user") }
        Thread.sleep(3000)
        assertTrue(statusText().contains("canceled by the user"), statusText())
        assertEquals(null, summaryPanel())
    }

    @Test
    fun batchDialogKeepsGenerateDisabledWhenTheCreditsAreUsedUp() {
        // The credit gate: with the allowance used up inside its period the dialog can only be closed.
        val credits = UsageCreditLimitManager.getInstance()
        val used = credits.currentCredits
        credits.consumeCredits(used)
        try {
            var generateEnabled: Boolean? = null
            Dialogs.answer(IxnevioBundle.message("batch_generation_title")) { dialog ->
                generateEnabled = walk(dialog).filterIsInstance<AbstractButton>().first { it.text == IxnevioBundle.message("generated_test_code") }.isEnabled
                dialog.dispose()
            }
            projectViewAction("Ixnevio.BatchGenerate", arrayOf(onEdt { PsiManager.getInstance(Ide.project).findDirectory(vfs(example))!! }))
            assertEquals(false, Ide.waitFor { generateEnabled?.let { listOf(it) } }.single())
            Thread.sleep(1000)
            assertFalse(File(tests, "CalculatorIxnevioGeneratedTest.java").exists())
            assertEquals(null, summaryPanel())
        } finally {
            credits.consumeCredits(-used)
        }
    }

    @Test
    fun aProjectThatDoesNotCompileEndsTheRunBeforeTheAnalysis() {
        // The classes are analysed from their build output, so a failed build ends the run.
        val broken = File(example, "Broken.java").apply { writeText("package com.example;\n\npublic class Broken {\n    int x = \"x\";\n}\n") }
        added.add(broken)
        vfs(broken)
        Ide.act("--action", "Ixnevio.EditorActionsGroup", "--child", "Generate Unit Test For All Methods",
            "--file", "src/main/java/com/example/Calculator.java", "--line", "3")
        Ide.waitFor { statusText().contains(IxnevioBundle.message("project_compilation_error")) }
        Thread.sleep(1000)
        assertFalse(File(tests, "CalculatorIxnevioGeneratedTest.java").exists())
    }

    /** Puts the controller and the Spring jars its tests need into the project. */
    private fun addSpringController() {
        val lib = File(Ide.projectDir, "lib")
        listOf(
            "org.springframework.web.bind.annotation.RestController", "org.springframework.web.servlet.DispatcherServlet",
            "org.springframework.test.web.servlet.MockMvc", "org.springframework.core.SpringVersion", "org.springframework.beans.BeanUtils",
            "org.springframework.context.ApplicationContext", "org.springframework.aop.Advisor", "org.springframework.expression.ExpressionParser",
            "org.apache.commons.logging.LogFactory", "jakarta.servlet.Servlet", "io.micrometer.observation.ObservationRegistry",
            "io.micrometer.common.KeyValue",
        ).forEach { name ->
            val jar = File(Class.forName(name).protectionDomain.codeSource.location.toURI())
            File(lib, jar.name).takeUnless { it.exists() }?.let { jar.copyTo(it); added.add(it) }
        }
        val controller = File(example, "GreetingController.java")
        File(GenerationJobsTest::class.java.getResource("/sample-project/spring/com/example/GreetingController.java")!!.toURI()).copyTo(controller)
        added.add(controller)
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(controller)
    }

    /** Performs a project view action with the selection in "psi.Element.array", as the project view would. */
    private fun projectViewAction(id: String, selection: Array<PsiElement>?) = SwingUtilities.invokeLater {
        Host.perform(ActionManager.getInstance().getAction(id), Host.event(Ide.project, mapOf("psi.Element.array" to selection), "ProjectViewPopup"))
    }

    private fun testCount(test: String) = Regex("@Test\\b").findAll(test).count()

    private fun vfs(file: File) = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!

    /** The tree's nodes below the root as "package/class[/method]". */
    private fun rows(model: TreeModel, node: Any, prefix: String = ""): List<String> = (0 until model.getChildCount(node)).flatMap { i ->
        val child = model.getChild(node, i)
        val row = prefix + child.toString()
        listOf(row) + rows(model, child, "$row/")
    }

    /** Waits for the run to end with its tests run; returns the text of the Summary tab. */
    private fun waitForRunCompleted(seconds: Long = 60): String {
        Ide.waitFor(seconds) { statusText().contains("Running tests completed") && summaryPanel() != null }
        return onEdt { texts(summaryPanel()!!) }
    }

    private fun statusText(): String = onEdt { texts(BatchGenerationViewToolWindow.Manager.getExecutionPanel(Ide.project)) }

}

/** The "Ixnevio" tool window's Summary tab of the project, once a run has ended. */
internal fun summaryPanel(project: Project = Ide.project) = onEdt {
    ToolWindowManager.getInstance(project).getToolWindow(ID)!!.contentManager.contents
        .map { it.component }.filterIsInstance<BatchGenerationSummaryViewPanel>().firstOrNull()
}

/** The visible labels' texts, in layout order; labels of one row run together. */
internal fun texts(c: Component): String = walk(c).filter { it.isVisible }.mapNotNull { (it as? JLabel)?.text ?: (it as? AbstractButton)?.text }
    .joinToString(" ").replace(Regex(" +"), " ")

internal fun walk(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { walk(it) } ?: emptyList())

internal fun <T> onEdt(call: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return call()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(call) }
    return result!!.getOrThrow()
}
