package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.bazel.IxnevioBazelSyncCallbacks
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.BatchGenerationViewToolWindow
import ai.ixnevio.unit.plugin.util.buildModuleAndFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.intellij.host.Host
import standin.intellij.host.Start

/** The Bazel path: a partial sync heard by the plugin's sync listener, and a generated test run by its java_test target. */
class BazelJobsTest {

    companion object {
        /** A Bazel workspace made of the sample's sources and jars: a java_library and the java_test of its generated test. */
        private val workspace: File by lazy {
            val dir = Files.createTempDirectory("bazel-sample").toFile()
            File(Ide.projectDir, "lib").copyRecursively(File(dir, "lib"))
            // The sources and the MockMaker file that stands for Mockito inline.
            listOf("src/main", "src/test/resources").forEach { File(Ide.projectDir, it).copyRecursively(File(dir, it)) }
            File(dir, "WORKSPACE").writeText("workspace(name = \"sample\")\n")
            File(dir, "src/main/java/com/example/BUILD").writeText(
                "java_library(\n    name = \"calculator\",\n    srcs = glob([\"*.java\"]),\n    visibility = [\"//visibility:public\"],\n)\n"
            )
            File(dir, "src/test/java/com/example").mkdirs()
            File(dir, "src/test/java/com/example/BUILD").writeText(
                """
                java_test(
                    name = "CalculatorIxnevioGeneratedTest",
                    srcs = ["CalculatorIxnevioGeneratedTest.java"],
                    test_class = "com.example.CalculatorIxnevioGeneratedTest",
                    deps = ["//src/main/java/com/example:calculator", "@maven//:org_junit_jupiter_junit_jupiter_api", "@maven//:org_mockito_mockito_core"],
                )
                """.trimIndent()
            )
            dir
        }

        private val project: Project by lazy {
            Ide.project
            Host.openProject(workspace)
        }

        private fun file(path: String): VirtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(workspace, path))!!
    }

    @Test
    fun partialSyncOfAFileReachesTheSyncListenerAndItsCallbacks() {
        val source = file("src/main/java/com/example/Calculator.java")
        val modulesInfo = ModulesUtil.getTestModuleForFile(project, source)!!
        assertTrue(ModulesUtil.isBazelModule(modulesInfo.mainModule))

        // A sync of a workspace that compiles: the listener calls the success callback.
        val synced = CompletableFuture<String>()
        buildModuleAndFile(project, modulesInfo, source, { synced.complete("success") }, { synced.complete("error") })
        assertEquals("success", synced.get(60, TimeUnit.SECONDS))
        assertTrue(File(workspace, "out/production/${modulesInfo.mainModule.name}/com/example/Calculator.class").isFile)
        // The listener clears the callbacks after calling one; the next sync registers after that.
        Ide.waitFor { IxnevioBazelSyncCallbacks.getInstance().successCallback == null }

        // A source that does not compile fails the sync: the listener calls the error callback.
        val broken = File(workspace, "src/main/java/com/example/Broken.java").apply { writeText("package com.example;\nclass Broken { int x = ; }\n") }
        try {
            val failed = CompletableFuture<String>()
            buildModuleAndFile(project, modulesInfo, source, { failed.complete("success") }, { failed.complete("error") })
            assertEquals("error", failed.get(60, TimeUnit.SECONDS))
        } finally {
            broken.delete()
            LocalFileSystem.getInstance().refreshAndFindFileByIoFile(broken.parentFile)
        }
    }

    @Test
    fun oneShotGenerationRunsItsTestThroughBazelAndTheToolWindowShowsTheResults() {
        // On a Bazel module: the written test is run by its java_test target after a partial sync.
        assertTrue(Ide.signIn())
        onEdt { BatchGenerationViewToolWindow.Manager.removeSummaryContent(project) }
        Start.act(project, mapOf("--action" to "Ixnevio.EditorActionsGroup", "--child" to "Generate Unit Test For All Methods",
            "--file" to "src/main/java/com/example/Calculator.java", "--line" to "3"))
        val summary = Ide.waitFor(120) { summaryPanel(project)?.let { onEdt { texts(it) } } }
        val cases = Regex("@Test\\b").findAll(File(workspace, "src/test/java/com/example/CalculatorIxnevioGeneratedTest.java").readText()).count()
        assertTrue(summary.contains("Test cases verified: $cases ("), summary)
    }
}
