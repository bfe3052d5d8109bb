/*
 * Drives the account, settings, invite, help, usage, editor tab and error-handler jobs through the
 * plugin's real dialogs against a recording backend. Each Dialogs.answer sets up a handler for a
 * dialog title before the code that shows that dialog runs. onEdtLater shows the dialog on the
 * event thread without blocking the test thread. Results are read back from
 * Ide.backend.recorded(), from the settings file or from host notifications, polled with
 * Ide.waitFor because the plugin's requests complete later. The settings job sets the defaults
 * back at its end, since the other jobs rely on them.
 */
package ai.ixnevio.unit.plugin

import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.error.runtime.IxnevioErrorHandler
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsUtil
import ai.ixnevio.unit.plugin.settings.models.TextInputWithOverride
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.dialog.HelpPanelDialog
import ai.ixnevio.unit.plugin.ui.dialog.InviteFriendsDialog
import ai.ixnevio.unit.plugin.ui.dialog.PluginUsageDialog
import ai.ixnevio.unit.plugin.ui.dialog.login.LoginDialog
import ai.ixnevio.unit.plugin.util.authenticateUser
import com.google.gson.JsonParser
import com.intellij.notification.NotificationType
import com.intellij.ui.components.JBTabbedPane
import java.awt.Component
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.intellij.host.HostWindow

/** The account, settings, help and usage jobs around the designer, done as a user does them. */
class AppJobsTest {

    @Test
    fun gitHubSignInOpensTheBrowserAndExchangesTheCodeForAToken() {
        // Waits first until the welcome dialog has been seen, so the answers below do not catch
        // it.
        pastTheWelcome()
        // Starts without a token, so the sign-in has to produce one.
        Ide.signOut()
        // The browser goes to the backend, which sends it back to the IDE's built-in server.
        Dialogs.answer(IxnevioBundle.message("ixnevio_ai")) { Dialogs.click(it, IxnevioBundle.message("continue_with_github")) }
        // authenticateUser runs on the event thread and yields the sign-in result; the 60-second
        // bound covers the round trip through the browser.
        assertTrue(onEdtLater { authenticateUser() }.get(60, TimeUnit.SECONDS))
        // The code came back on a background thread; the dialog changed on the event thread alone.
        assertFalse(IxnevioBundle.message("ixnevio_ai") in Ide.repaintedOffTheEventThread)
        // single demands exactly one recorded GitHub user; none, or more than one, fails here.
        val user = Ide.backend.recorded().users.values.single { it.provider == "github" }
        assertEquals(user.id, TokenManager.getInstance().getUserId())
        assertTrue(TokenManager.getInstance().isTokenValid)
        // Requests are recorded as method, path and status, so the redirect and the token exchange
        // must both appear.
        assertTrue(Ide.backend.recorded().requests.containsAll(listOf("GET /oauth/github -> 302", "POST /auth/token -> 200")))
    }

    @Test
    fun aFailedGitHubSignInIsTriedAgainFromItsErrorPanel() {
        pastTheWelcome()
        Ide.signOut()
        // The dialog as a refused GitHub sign-in leaves it; "Try again" goes back to the browser.
        Dialogs.answer(IxnevioBundle.message("ixnevio_ai")) { Dialogs.click(it, IxnevioBundle.message("oauth_login_button_2")) }
        // setLoginStatus puts the dialog in its failed GitHub state before it is shown; the answer
        // presses the retry button, and showAndGet is true only if the dialog closes with OK.
        assertTrue(onEdtLater { LoginDialog().apply { setLoginStatus(LoginStage.FAILED, LoginType.GITHUB) }.showAndGet() }.get(60, TimeUnit.SECONDS))
        assertTrue(TokenManager.getInstance().isTokenValid)
    }

    @Test
    fun settingsPageWritesSettingsJsonAndReadsItBack() {
        pastTheWelcome()
        // A pattern that differs from the default, so the file's value cannot be taken for the
        // default.
        val pattern = "{sourceClassName}CheckedTest.java"
        // JUnit 4 and an own file name pattern, then OK.
        Dialogs.answer("Ixnevio") { dialog ->
            walk(dialog).filterIsInstance<JComboBox<*>>().first { it.selectedItem == "JUnit 5" }.selectedItem = "JUnit 4"
            // Exactly one override input is expected; its check box and text field are looked up
            // inside it.
            val naming = walk(dialog).filterIsInstance<TextInputWithOverride>().single()
            // doClick toggles the override, here from off to on; the matching click in the second
            // dialog turns it off again.
            walk(naming).filterIsInstance<JCheckBox>().single().doClick()
            walk(naming).filterIsInstance<JTextField>().single().text = pattern
            Dialogs.click(dialog, "OK")
        }
        // Opens the settings page; the answer registered above handles it.
        Ide.act("--settings", "")
        val file = File(Ide.projectDir, ".ixnevio/settings.json")
        // Polls until the file holds the new pattern, since it is written after the dialog closes.
        val json = Ide.waitFor(20) { JsonParser.parseString(file.readText()).asJsonObject.takeIf { it["fileNamePattern"].asString == pattern } }
        assertTrue(json["fileNamePatternOverrideStatus"].asBoolean)
        assertEquals(TestLibrary.JUNIT4, IxnevioSettingsUtil.loadSettings(Ide.project).unitTestLibrary)
        // Reopened, the page shows what the file holds; the user then sets the defaults back (other jobs use them).
        val shown = CompletableFuture<Pair<Any?, String>>()
        Dialogs.answer("Ixnevio") { dialog ->
            val library = walk(dialog).filterIsInstance<JComboBox<*>>().first { box -> (0 until box.itemCount).any { box.getItemAt(it) == "JUnit 4" } }
            val naming = walk(dialog).filterIsInstance<TextInputWithOverride>().single()
            // The shown values are captured before they are changed, so the assertion below checks
            // what the page loaded from the file.
            shown.complete(library.selectedItem to walk(naming).filterIsInstance<JTextField>().single().text)
            library.selectedItem = "JUnit 5"
            walk(naming).filterIsInstance<JCheckBox>().single().doClick()
            Dialogs.click(dialog, "OK")
        }
        Ide.act("--settings", "")
        assertEquals("JUnit 4" to pattern, shown.get(20, TimeUnit.SECONDS))
        // Waits until both the library and the file name pattern are back at their defaults.
        Ide.waitFor(20) { IxnevioSettingsUtil.loadSettings(Ide.project).run { unitTestLibrary == TestLibrary.JUNIT5 && fileNamePattern == "{sourceClassName}IxnevioGeneratedTest.java" } }
    }

    @Test
    fun inviteFriendsSendsTheInviteesToTheBackend() {
        assertTrue(Ide.signIn())
        // As MainPanel's "Invite Friends" button does.
        Dialogs.answer("Invite Friends") { dialog ->
            val (emails, message) = walk(dialog).filterIsInstance<JTextArea>()
            emails.text = "bob@example.com, carol@example.com"
            message.text = "Tests write themselves here."
            Dialogs.click(dialog, "Send")
        }
        // The future is not awaited; the poll on the recorded invites below decides the outcome.
        onEdtLater { IxnevioPluginTelemetry.inviteFriendsTabVisited(); InviteFriendsDialog().showAndGet() }
        val userId = TokenManager.getInstance().getUserId()!!
        // The lambda yields null until invites for this user have been recorded.
        Ide.waitFor(30) { Ide.backend.recorded().invites[userId]?.containsAll(listOf("bob@example.com", "carol@example.com")) }
    }

    @Test
    fun helpRequestWithAnAttachedFileIsStoredByTheBackend() {
        assertTrue(Ide.signIn())
        // A temporary file with known text, so its stored copy can be compared byte for byte.
        val attachment = File.createTempFile("ixnevio-log", ".txt").apply { writeText("java.lang.IllegalStateException: no model\n") }
        // The count before the request, so only help requests made from here on are looked at.
        val before = Ide.backend.recorded().helpRequests.size
        // Subject, description, a file from the chooser, Send.
        Dialogs.answer("Help") { dialog ->
            walk(dialog).filterIsInstance<JTextField>().first { it.isEditable }.text = "Model extraction fails"
            walk(dialog).filterIsInstance<JTextArea>().first().text = "The designer stays on the loading screen."
            // The answer for the file chooser is set up before the attach button opens it; it
            // selects the temporary file and approves it.
            Dialogs.answer("Open") { chooser -> walk(chooser).filterIsInstance<JFileChooser>().single().apply { selectedFile = attachment }.approveSelection() }
            Dialogs.click(dialog, IxnevioBundle.message("attach_file"))
            Dialogs.click(dialog, "Send")
        }
        onEdtLater { HelpPanelDialog().showAndGet() }
        // drop(before) skips older requests; each request is stored as a folder.
        val folder = Ide.waitFor(30) { Ide.backend.recorded().helpRequests.drop(before).firstOrNull() }
        val entry = JsonParser.parseString(Ide.waitFor { File(folder.toFile(), "helpRequestEntry.json").readText() }).asJsonObject
        assertEquals("Model extraction fails", entry["subject"].asString)
        // No category is picked in the dialog above, yet the entry arrives as BUG_REPORT.
        assertEquals("BUG_REPORT", entry["category"].asString)
        assertEquals(attachment.readText(), Ide.waitFor { File(folder.toFile(), attachment.name).readText() })
    }

    @Test
    fun usageDialogShowsTheBackendStatisticsAndTheCredits() {
        assertTrue(Ide.signIn())
        val userId = TokenManager.getInstance().getUserId()
        // Reports 12 lines, then waits until the backend has recorded them for this user.
        IxnevioPluginTelemetry.testLinesAdded(12)
        Ide.waitFor(40) { Ide.backend.recorded().telemetry.any { it.name == "test_lines_added" && it.labelMap["user_id"] == userId } }
        // Sums every test_lines_added event of this user, earlier ones included, so the expected
        // text matches a running total and not just 12.
        val lines = Ide.backend.recorded().telemetry.filter { it.name == "test_lines_added" && it.labelMap["user_id"] == userId }.sumOf { it.value }.toLong()
        // The dialog asks the backend and shows its numbers with the bulk-generation credits.
        val labels = CompletableFuture<List<String>>()
        // The dialog is disposed once its labels are read; nothing else in the test closes it.
        Dialogs.answer(IxnevioBundle.message("usage_dialog_title")) { dialog ->
            labels.complete(walk(dialog).filterIsInstance<JLabel>().mapNotNull { it.text })
            dialog.dispose()
        }
        onEdtLater { PluginUsageDialog().show() }
        val credits = UsageCreditLimitManager.getInstance()
        // Both formatted messages must be among the label texts, filled with the recorded line
        // total and the current and maximum credits.
        assertTrue(labels.get(30, TimeUnit.SECONDS).containsAll(listOf(
            IxnevioBundle.message("usage_statistics_test_lines", lines),
            IxnevioBundle.message("usage_credit_bulk_generator_warning_text", credits.currentCredits, credits.maxCredits),
        )))
    }

    @Test
    fun summaryAndResourcesTabsOfTheEditorReportTheirVisits() {
        assertTrue(Ide.signIn())
        Ide.act("--file", "src/main/java/com/example/Calculator.java", "--line", "5", "--gutter", "Launch Ixnevio AI")
        // The editor's main panel, then its SUMMARY and RESOURCES tabs.
        val tabs = Ide.waitFor(90) {
            // The editor's tabbed pane is recognised by having a SUMMARY tab; it may take up to 90
            // seconds to appear.
            HostWindow.editorTabs().flatMap { walk(it) }.filterIsInstance<JBTabbedPane>().firstOrNull { it.indexOfTab("SUMMARY") >= 0 }
        }
        val userId = TokenManager.getInstance().getUserId()
        val visits = { name: String -> Ide.backend.recorded().telemetry.count { it.name == name && it.labelMap["user_id"] == userId } }
        // Counts taken before switching, so only visits caused here are counted.
        val before = listOf("summary_tab_visited", "resources_tab_visited").associateWith(visits)
        // Selecting TEST CODE first makes the moves to SUMMARY and RESOURCES real changes; each
        // switch is awaited before the next one.
        listOf("TEST CODE", "SUMMARY", "RESOURCES").forEach { title -> onEdtLater { tabs.selectedIndex = tabs.indexOfTab(title) }.get(10, TimeUnit.SECONDS) }
        // Each visit count must rise above its own baseline.
        before.forEach { (name, count) -> Ide.waitFor<Boolean>(40) { visits(name) > count } }
    }

    @Test
    fun anErrorInAWrappedListenerBecomesAnErrorNotification() {
        // The number of notifications before the click, so older ones are skipped.
        val before = HostWindow.notifications().size
        // As the editor wraps its panel's listeners; the click's failure reaches the user.
        onEdtLater {
            val button = JButton("Reload").apply { addActionListener { throw IllegalStateException("model is gone") } }
            // IxnevioErrorHandler.apply is called after the listener is added, and then the click
            // makes that listener throw.
            IxnevioErrorHandler.apply(JPanel().apply { add(button) })
            button.doClick()
        }.get(10, TimeUnit.SECONDS)
        // Takes the first ERROR notification that arrived after the baseline.
        val shown = Ide.waitFor(10) { HostWindow.notifications().drop(before).firstOrNull { it.type == NotificationType.ERROR } }
        assertTrue(shown.content.contains(IxnevioBundle.message("runtime_error_occurred")))
        assertTrue(shown.content.contains(IxnevioBundle.message("unexpected_runtime_error")))
    }

    /** The welcome dialog (once, at startup) bears the titles the answers below look for: it is let past first. */
    private fun pastTheWelcome() = Ide.waitFor(30) { Dialogs.seen.contains(IxnevioBundle.message("ixnevio_ui_dialog_title")) }

    /** Runs on the event thread, after what is queued, without waiting (modal dialogs block it). */
    private fun <T> onEdtLater(call: () -> T): CompletableFuture<T> =
        CompletableFuture<T>().also { f -> SwingUtilities.invokeLater { runCatching(call).fold({ f.complete(it) }, { f.completeExceptionally(it) }) } }
}
