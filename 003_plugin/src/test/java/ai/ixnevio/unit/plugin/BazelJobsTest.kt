package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.bazel.IxnevioBazelSyncCallbacks
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecution
import ai.ixnevio.unit.plugin.test.generated.SuiteTestExecutionListener
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.test.generated.TestRunner
import ai.ixnevio.unit.plugin.util.buildModuleAndFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.intellij.host.Host

/** The Bazel path: a partial sync heard by the plugin's sync listener, and a java_test target's run. */
class BazelJobsTest {

    companion object {
        /** A Bazel workspace made of the sample's sources and jars: a java_library and a java_test. */
        private val workspace: File by lazy {
            val dir = Files.createTempDirectory("bazel-sample").toFile()
            File(Ide.projectDir, "lib").copyRecursively(File(dir, "lib"))
            File(Ide.projectDir, "src/main").copyRecursively(File(dir, "src/main"))
            File(dir, "WORKSPACE").writeText("workspace(name = \"sample\")\n")
            File(dir, "src/main/java/com/example/BUILD").writeText(
                "java_library(\n    name = \"calculator\",\n    srcs = glob([\"*.java\"]),\n    visibility = [\"//visibility:public\"],\n)\n"
            )
            File(dir, "src/test/java/com/example").mkdirs()
            File(dir, "src/test/java/com/example/BUILD").writeText(
                """
                java_test(
                    name = "CalculatorTest",
                    srcs = ["CalculatorTest.java"],
                    test_class = "com.example.CalculatorTest",
                    deps = ["//src/main/java/com/example:calculator", "@maven//:org_junit_jupiter_junit_jupiter_api"],
                )
                """.trimIndent()
            )
            File(dir, "src/test/java/com/example/CalculatorTest.java").writeText(
                """
                package com.example;

                import static org.junit.jupiter.api.Assertions.assertEquals;

                import org.junit.jupiter.api.Test;

                class CalculatorTest {
                    @Test
                    void addsTwoNumbers() { assertEquals(5, new Calculator().add(2, 3)); }

                    @Test
                    void dividesRoundingUp() { assertEquals(4, new Calculator().divide(7, 2)); }
                }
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
    fun javaTestTargetRunsThroughBazelAndItsResultsReachTheSuite() {
        val testFile = file("src/test/java/com/example/CalculatorTest.java")
        val modulesInfo = ModulesUtil.getTestModuleForFile(project, testFile)!!
        val finished = CompletableFuture<SuiteTestExecution>()
        val listener = object : SuiteTestExecutionListener {
            override fun init() {}
            override fun testStarted(className: String, testName: String, suite: SuiteTestExecution) {}
            override fun testStatusUpdated(className: String, testName: String, suite: SuiteTestExecution) {}
            override fun testFinished(className: String, testName: String, suite: SuiteTestExecution) {}
            override fun suiteStarted(suite: SuiteTestExecution) {}
            override fun suiteFinished(suite: SuiteTestExecution) { finished.complete(suite) }
        }

        // The Bazel handler answers no suite at once: the run starts after the sync.
        assertNull(TestRunner(project, modulesInfo.mainModule).runTests(listOf(testFile), listener))
        val suite = finished.get(90, TimeUnit.SECONDS)
        val statuses = suite.getStatus().associate { "${it.packageName}.${it.testName}" to it.status }
        assertEquals(
            mapOf(
                "com.example.CalculatorTest.addsTwoNumbers" to TestExecutionStatus.SUCCESS,
                "com.example.CalculatorTest.dividesRoundingUp" to TestExecutionStatus.FAILED,
            ),
            statuses
        )
    }
}
