/*
 * Exercises plugin rules against the host IDE, using Ide.project as the well-formed project and
 * the lazily built legacy project as the one that must trip the launch checks. Tests that change
 * shared state, such as the signed-in token or the encrypted credit file, save it first and
 * restore it in a finally block, so later tests start from the same state. Backend effects are
 * checked through the requests Ide.backend has recorded, counted before and after a step so that
 * earlier traffic does not matter. Swing tests build and inspect their components inside onEdt and
 * find them with walk.
 */
package ai.ixnevio.unit.plugin

import ai.ixnevio.common.http.InternetConnectionUtil
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.LinesOfCodeWeightConfig
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.core.settings.WeightChoice
import ai.ixnevio.unit.plugin.base.IxnevioDirectory
import ai.ixnevio.unit.plugin.data.UsageCreditLimit
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.models.FullQualifiedClassNameInfo
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.settings.IxnevioConfigurationState
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsUtil
import ai.ixnevio.unit.plugin.ui.dialog.LoadingDialog
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution.FilterOptions
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution.TreePanel
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.print.SuiteBatchStatusToText
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.util.checkClassHasTestableMethods
import ai.ixnevio.unit.plugin.util.checkFileHasClass
import ai.ixnevio.unit.plugin.util.checkJavaVersionWithinRequiredJavaVersions
import ai.ixnevio.unit.plugin.util.checkProjectHasValidTestLibraries
import ai.ixnevio.unit.plugin.util.getCreditLimitFilePath
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File
import java.nio.file.Files
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.Date
import javax.swing.JTree
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.intellij.host.Host

/** The rules the jobs rest on: launch checks, token and credit checks, settings.json, the YAML folder and the batch report and tree. */
class RulesTest {

    /**
     * legacy is built at most once, on first use, and is then shared by every test that reads it.
     */
    companion object {
        /** A project without test libraries whose pom asks for Java 21, with a file without class and a class without testable methods. */
        private val legacy: Project by lazy {
            // Evaluating Ide.project first makes whatever its getter sets up happen before
            // Host.openProject is called below.
            Ide.project
            val dir = Files.createTempDirectory("legacy").toFile()
            // The pom declares no dependencies and asks for release 21, which is meant to produce
            // the four missing-library messages and java_language_version_mismatch.
            File(dir, "pom.xml").writeText(
                "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>legacy</artifactId><version>1.0</version>" +
                    "<properties><maven.compiler.release>21</maven.compiler.release></properties></project>"
            )
            val pkg = File(dir, "src/main/java/com/example").apply { mkdirs() }
            // The test source root exists but stays empty.
            File(dir, "src/test/java").mkdirs()
            // package-info.java declares a package but no class, so checkFileHasClass reports it
            // as a file without a class.
            File(pkg, "package-info.java").writeText("package com.example;\n")
            // Helper has only private members: a constructor, a static method and an annotated
            // method. The second test relies on this to get class_without_testable_methods.
            File(pkg, "Helper.java").writeText(
                """
                package com.example;

                public class Helper {
                    private Helper() {}

                    private static int twice(int value) { return 2 * value; }

                    @Deprecated
                    private int half(int value) { return value / 2; }
                }
                """.trimIndent()
            )
            Host.openProject(dir)
        }

        /**
         * Runs one or more checks against a fresh InitializationErrors and returns the messages it
         * collected, in the order its get() returns them.
         */
        private fun errors(check: (InitializationErrors) -> Unit) = InitializationErrors().also(check).get().map { it.message }
    }

    @Test
    fun launchChecksReportMissingTestLibrariesAndAJavaLevelOutOfRange() {
        // Each pair gives a project and the message keys it must produce; Ide.project must produce
        // none.
        for ((project, expected) in listOf(
            Ide.project to listOf(),
            legacy to listOf(
                "project_without_unit_testing_library", "project_without_hamcrest", "project_without_mockito",
                "project_without_mockito_inline", "java_language_version_mismatch",
            ),
        )) {
            // single() fails the test if the project has no module or more than one.
            val module = ModuleManager.getInstance(project).modules.single()
            val libraries = ModulesLibrariesService.getInstance(project).getLibraries(module, true)
            val found = errors {
                checkProjectHasValidTestLibraries(libraries, it)
                checkJavaVersionWithinRequiredJavaVersions(libraries, it)
            }
            // The comparison is on an ordered list, so the library messages must come before the
            // Java version message, matching the order of the two calls above. The project name is
            // used as the failure message.
            assertEquals(expected.map { IxnevioBundle.message(it) }, found, project.name)
        }
    }

    @Test
    fun launchChecksReportAFileWithoutClassAndAClassWithoutTestableMethods() {
        // refreshAndFindFileByIoFile makes the virtual file system pick up files written with
        // java.io, and `!!` fails the test if the file is still not found.
        fun classOf(project: Project, path: String) = LocalFileSystem.getInstance()
            .refreshAndFindFileByIoFile(File(project.basePath, path))!!.let { it to getDefaultPsiClassForVirtualFile(project, it) }

        val (packageInfo, noClass) = classOf(legacy, "src/main/java/com/example/package-info.java")
        // The message takes the file name as its parameter, not the path.
        assertEquals(listOf(IxnevioBundle.message("file_without_class", "package-info.java")), errors { checkFileHasClass(packageInfo, noClass, it) })
        // Private methods, static or annotated ones too, are not testable.
        val (_, helper) = classOf(legacy, "src/main/java/com/example/Helper.java")
        assertEquals(listOf(IxnevioBundle.message("class_without_testable_methods")), errors { checkClassHasTestableMethods(helper, it) })
        val (_, calculator) = classOf(Ide.project, "src/main/java/com/example/Calculator.java")
        // Calculator has public methods, so no error is collected.
        assertEquals(listOf<String>(), errors { checkClassHasTestableMethods(calculator, it) })
    }

    @Test
    fun tokenOfAnotherKeyOrExpiredIsRejectedAndNotKept() {
        Ide.signIn()
        val tokens = TokenManager.getInstance()
        // The current token and key are captured here so the finally block can restore them.
        val (signedIn, signedInKey) = tokens.token to tokens.publicKey
        val ours = keys()
        val soon = Instant.now().plus(Duration.ofHours(1))
        try {
            // Each keys() call creates a new pair. The first token is signed by a pair other than
            // `ours`, so verifying it against pem(ours) fails.
            assertFalse(tokens.validateAndSetToken(jwt(keys(), soon), pem(ours)))
            // This token is signed by the right key but expired a minute ago.
            assertFalse(tokens.validateAndSetToken(jwt(ours, Instant.now().minusSeconds(60)), pem(ours)))
            // The two rejected tokens must leave the earlier token in place, and it must still be
            // valid.
            assertEquals(signedIn, tokens.token)
            assertTrue(tokens.isTokenValid)
            // The same key in the PEM form the backend sends parses, and a token it signed is kept.
            assertTrue(tokens.validateAndSetToken(jwt(ours, soon), pem(ours)))
            // getUserId returns the user id that jwt() put into the token just kept.
            assertEquals("ada-1", tokens.getUserId())
        } finally {
            // Restores the token that was signed in before the test, with its own key.
            tokens.validateAndSetToken(signedIn, signedInKey)
        }
    }

    private fun keys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * The key is encoded as URL-safe Base64, cut into 64-character lines. A 2048-bit key's X.509
     * encoding is usually 294 bytes, which makes 392 characters: six full lines plus one line of
     * 8, with no padding because 294 is divisible by 3.
     */
    private fun pem(keys: KeyPair) = "-----BEGIN PUBLIC KEY-----\n" +
        Base64.getUrlEncoder().encodeToString(keys.public.encoded).chunked(64).joinToString("\n") + "\n-----END PUBLIC KEY-----"

    /**
     * Both the subject and the user_id claim carry the same id, and the token is signed with
     * RSA-SHA512 using the given pair.
     */
    private fun jwt(keys: KeyPair, expires: Instant): String = JWT.create().withSubject("ada-1").withClaim("user_id", "ada-1")
        .withIssuedAt(Date()).withExpiresAt(Date.from(expires))
        .sign(Algorithm.RSA512(keys.public as RSAPublicKey, keys.private as RSAPrivateKey))

    @Test
    fun usedUpAllowanceStaysInactiveUntilItExpiresThenTheDefaultIsGranted() {
        Ide.project
        val file = File(getCreditLimitFilePath())
        // The previous credit file contents are kept for the finally block; null means there was
        // no file, and the file is then deleted.
        val saved = file.takeIf { it.exists() }?.readText()
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        try {
            // Used up, ten days before its end: the backend is asked again, grants none, and the allowance stays used up.
            val usedUp = restartWith(file, UsageCreditLimit(0, 100, now - 20 * day, now + 10 * day, now))
            // The count taken here is a baseline, so the later assertions compare only the license
            // checks made after this point.
            val asked = licenseChecks()
            assertFalse(usedUp.isActive)
            // Building the manager on the used-up file leads to exactly one more GET
            // /license/check, yet the credits stay at 0.
            assertEquals(asked + 1, licenseChecks())
            assertEquals(0L, usedUp.currentCredits)
            // Used up and past its end: the backend is asked again and the default allowance starts anew.
            val expired = restartWith(file, UsageCreditLimit(0, 100, now - 31 * day, now - day, now))
            assertTrue(expired.isActive)
            // The expired allowance also leads to one more check, two in total since the baseline.
            // Afterwards it is active again with 100 credits.
            assertEquals(asked + 2, licenseChecks())
            assertEquals(100L, expired.currentCredits)
            assertEquals(31.0, expired.remainingDaysTillRefresh)
        } finally {
            if (saved != null) file.writeText(saved) else file.delete()
        }
    }

    /**
     * Requests are matched by prefix, so a query string after the path still counts.
     */
    private fun licenseChecks() = Ide.backend.recorded().requests.count { it.startsWith("GET /license/check") }

    /** The manager as the IDE builds it on start, from the encrypted credit file. */
    private fun restartWith(file: File, limit: UsageCreditLimit): UsageCreditLimitManager {
        file.parentFile.mkdirs()
        // The limit is written as Jackson JSON and encrypted with a key derived from the local MAC
        // address. This is the form the manager reads back on the same machine.
        file.writeText(CoreFacadeFactory.getCoreCommonFacade().encrypt(ObjectMapper().writeValueAsString(limit), InternetConnectionUtil.generateMacAddressForLocalHost()))
        // Setting isAccessible lets newInstance call the declared constructor even if it is not
        // public. The new instance reads the file just written.
        return UsageCreditLimitManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }

    @Test
    fun settingsFileFallsBackToDefaultsForMissingOrBadValuesAndKeepsWhatThePageSaves() {
        // A fresh temporary project keeps this settings file from affecting Ide.project.
        val project = Host.openProject(Files.createTempDirectory("settings").toFile())
        val file = File(project.basePath, ".ixnevio/settings.json").apply { parentFile.mkdirs() }
        // Only four keys are given. EASYMOCK and the keys left out must fall back to defaults, and
        // "20-50" must parse into low 20 and mid 50.
        file.writeText("""{"testDirectory": "src/it/java/", "unitTestLibrary": "JUNIT4", "mockingLibrary": "EASYMOCK", "weightConfig": "20-50"}""")
        IxnevioSettingsUtil.loadSettings(project).run {
            assertEquals("src/it/java/", testDirectory)
            assertEquals(TestLibrary.JUNIT4, unitTestLibrary)
            // EASYMOCK is not kept: the mocking library reads back as MOCKITO.
            assertEquals(MockingLibrary.MOCKITO, mockingLibrary)
            assertEquals(AssertionLibrary.HAMCREST, assertionLibrary)
            // The absent flags default to autoComplete false, useLLM true and test directory
            // override false.
            assertEquals(listOf(false, true, false), listOf(setAutoComplete, useLLM, testDirectoryOverrideStatus))
            assertEquals("{sourceClassName}IxnevioGeneratedTest.java", fileNamePattern)
            assertEquals(WeightChoice.LinesOfCode, weightChoice)
            assertEquals(20 to 50, weightConfig.low to weightConfig.mid)
        }
        // What the settings page saves reads back the same.
        val state = IxnevioConfigurationState().apply {
            unitTestLibrary = TestLibrary.JUNIT4.library
            autoComplete = true
            useLLM = false
            testFileName = "{sourceClassName}Test.java"
            weightConfig = LinesOfCodeWeightConfig(10, 30)
        }
        // Saves through the same path the settings page uses, then reloads from disk to check the
        // round trip.
        IxnevioSettingsUtil.saveSettingsFile(state, project)
        IxnevioSettingsUtil.loadSettings(project).run {
            assertEquals(TestLibrary.JUNIT4, unitTestLibrary)
            assertEquals(listOf(true, false), listOf(setAutoComplete, useLLM))
            assertEquals("{sourceClassName}Test.java", fileNamePattern)
            assertEquals(10 to 30, weightConfig.low to weightConfig.mid)
        }
    }

    @Test
    fun inputParametersLiveInPackageFoldersWithAnItSuffixAndBesideTheBazelProjectFolder() {
        // The expected paths below are built with "/" separators.
        val base = Ide.projectDir.absolutePath
        val calculator = FullQualifiedClassNameInfo.create("com.example.Calculator")
        val unit = IxnevioDirectory(Ide.project)
        // The package name becomes a single folder, "com.example", not nested folders, and the
        // file is named after the class with "InputParameters.yaml" appended.
        assertEquals("$base/.ixnevio/com.example/CalculatorInputParameters.yaml", unit.inputParametersFileName(calculator))
        // A class with no package is stored directly under .ixnevio.
        assertEquals("$base/.ixnevio/TopLevelInputParameters.yaml", unit.inputParametersFileName(FullQualifiedClassNameInfo.create("TopLevel")))
        val integration = IxnevioDirectory(Ide.project, isIntegrationTest = true)
        // Saved parameters land in that file and read back.
        integration.saveInputParameters(calculator, TestInputParameters("fingerprint-1", listOf()))
        // For integration tests, "IT" is inserted between the class name and
        // "InputParameters.yaml".
        assertTrue(File("$base/.ixnevio/com.example/CalculatorITInputParameters.yaml").isFile)
        assertEquals("fingerprint-1", integration.loadTestInputParameters(calculator)!!.modelFingerprint)
        // Deletes the file and closes both directories, so no file or open handle carries over
        // into later tests.
        integration.deleteInputParametersFile(calculator)
        listOf(unit, integration).forEach { it.close() }

        // A Bazel project folder (<workspace>/.ijwb) keeps them in the workspace, whatever the folders above are named.
        val workspace = File(Files.createTempDirectory("bazel").toFile(), ".ijwb-old/app")
        val bazel = IxnevioDirectory(Host.openProject(File(workspace, ".ijwb").apply { mkdirs() }))
        assertEquals("${workspace.absolutePath}/.ixnevio/com.example/CalculatorInputParameters.yaml", bazel.inputParametersFileName(calculator))
        bazel.close()
    }

    @Test
    fun aClassWhoseGenerationFailedIsNotBuiltAndAnEmptyBatchReportsZeroPercent() {
        // Calls the status methods in order: one class is analyzed, its generation fails, and then
        // the build phase starts.
        val suite = SuiteBatchStatus().apply {
            started(1)
            startAnalyzeClass("com.example.CalculatorIxnevioGeneratedTest", "com.example.Calculator")
            finishAnalyzeClass("com.example.CalculatorIxnevioGeneratedTest", emptyList())
            startGenerateTestCode("com.example.CalculatorIxnevioGeneratedTest", "com.example.CalculatorIxnevioGeneratedTest", 3, 0, emptyList())
            finishErrorGeneration("com.example.CalculatorIxnevioGeneratedTest", GenerationError("com.example.Calculator", "engine failed", null))
            startBuildTestCode()
        }
        // The failed class must have no build phase at all.
        assertNull(suite.packages.single().tests.single().phases.buildPhase)
        val report = SuiteBatchStatusToText(suite).get()
        // With no test file built, both percentages must print as 0%, each on its own line.
        assertTrue("Percentage of test files with compilation error: 0%\n" in report, report)
        assertTrue("Percentage of test success: 0%\n" in report, report)
    }

    @Test
    fun aTimeoutReachesOnlyTheClassOfItsOwnPackage() {
        val suite = SuiteBatchStatus().apply {
            // The two classes share a simple name but are in different packages, so the timeout
            // must be matched by package as well as by class.
            started(2)
            startAnalyzeClass("com.example.CalculatorIxnevioGeneratedTest", "com.example.Calculator")
            startAnalyzeClass("com.other.CalculatorIxnevioGeneratedTest", "com.other.Calculator")
            finishTimeoutAnalyzingClass("com.example.CalculatorIxnevioGeneratedTest")
        }
        // Maps each package name to whether its only test was marked as timed out.
        val timedOut = suite.packages.associate { it.packageName to it.tests.single().timeoutError }
        assertEquals(mapOf("com.example" to true, "com.other" to false), timedOut)
    }

    @Test
    fun aLoadingDialogWithATimerShowsItsProgressBarAndRunsIt() {
        // As HttpManager's invitation shows it: a minute in ten steps, here a second.
        val dialog = onEdt { LoadingDialog(1000, 10) }
        val progressBar = dialog.progressBar!!
        // The progress bar must be inside the dialog's content panel, not merely created.
        assertTrue(onEdt { progressBar in walk(dialog.contentPanel) })
        Ide.waitFor(10) { progressBar.value > 0 }
        // Closes the dialog so it does not stay open after the test.
        onEdt { dialog.doCancelAction() }
    }

    @Test
    fun aClearedBatchTreeShowsNoClassOfTheEarlierRunOnceItsFilterIsLifted() = onEdt {
        val treePanel = TreePanel(Ide.project)
        treePanel.updateSuite(SuiteBatchStatus().apply { started(1); startAnalyzeClass("com.example.CalculatorIxnevioGeneratedTest", "com.example.Calculator") })
        val tree = walk(treePanel).filterIsInstance<JTree>().single()
        assertEquals(1, tree.model.getChildCount(tree.model.root))
        // The filter is set before clear() and lifted after it. Lifting it must not bring back the
        // class from the earlier run.
        treePanel.updateFilter(FilterOptions().apply { text = "Calculator" })
        treePanel.clear()
        treePanel.updateFilter(FilterOptions())
        assertEquals(0, tree.model.getChildCount(tree.model.root))
    }
}
