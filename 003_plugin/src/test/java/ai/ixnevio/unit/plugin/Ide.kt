package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.services.AuthenticationService
import ai.ixnevio.unit.plugin.util.authenticateUser
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.project.Project
import java.awt.Window
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JTextField
import javax.swing.RepaintManager
import javax.swing.SwingUtilities
import standin.backend.BackendStandIn
import standin.intellij.host.Start

/**
 * The plugin as the start runs it, once per test JVM: the backend stand-in on this machine, the IDE
 * stand-in with the plugin loaded from its plugin.xml, and a copy of the sample project with its
 * test libraries in lib/. Modal dialogs are answered like a user would, by [Dialogs].
 */
object Ide {

    val backend: BackendStandIn
    val projectDir: File
    val project: Project

    /** Test runs started and ended in the project, counted on the runs' own bus topic. */
    private val runsStarted = AtomicInteger()
    val runsEnded = AtomicInteger()

    /** Titles of the dialogs whose content was repainted off the event thread, which Swing forbids. */
    val repaintedOffTheEventThread = CopyOnWriteArrayList<String>()

    init {
        RepaintManager.setCurrentManager(object : RepaintManager() {
            override fun addDirtyRegion(c: JComponent, x: Int, y: Int, w: Int, h: Int) {
                if (!SwingUtilities.isEventDispatchThread()) (SwingUtilities.getWindowAncestor(c) as? JDialog)?.let { repaintedOffTheEventThread.add(it.title ?: "") }
                super.addDirtyRegion(c, x, y, w, h)
            }
        })
        System.setProperty("idea.standin.home", Files.createTempDirectory("ide-home").toString())
        System.setProperty("ixnevio.connectivity.url", "http://127.0.0.1:${BackendStandIn.DEFAULT_HTTP_PORT}/")
        backend = BackendStandIn.start(BackendStandIn.DEFAULT_HTTP_PORT, BackendStandIn.DEFAULT_GRPC_PORT)
        projectDir = sampleProject()
        Dialogs.start()
        project = Start.open(projectDir)
        project.messageBus.connect().subscribe(SMTRunnerEventsListener.TEST_STATUS, object : SMTRunnerEventsAdapter() {
            override fun onTestingStarted(testsRoot: SMTestProxy.SMRootTestProxy) { runsStarted.incrementAndGet() }
            override fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy) { runsEnded.incrementAndGet() }
        })
    }

    /** Copies the sample project and puts the jars of its test libraries (from this class path) in lib/. */
    private fun sampleProject(): File {
        val dir = Files.createTempDirectory("sample-project").toFile()
        File(Ide::class.java.getResource("/sample-project")!!.toURI()).copyRecursively(dir)
        val lib = File(dir, "lib").apply { mkdirs() }
        listOf(
            "org.junit.jupiter.api.Test", "org.junit.platform.commons.util.ReflectionUtils", "org.opentest4j.AssertionFailedError",
            "org.apiguardian.api.API", "org.junit.Test", "org.mockito.Mockito", "net.bytebuddy.ByteBuddy",
            "net.bytebuddy.agent.ByteBuddyAgent", "org.objenesis.Objenesis", "org.hamcrest.Matchers",
        ).forEach { name ->
            val jar = File(Class.forName(name).protectionDomain.codeSource.location.toURI())
            jar.copyTo(File(lib, jar.name), overwrite = true)
        }
        return dir
    }

    /** Performs what the start's command line would, e.g. `act("--gutter", "Launch Ixnevio AI", "--file", path, "--line", "3")`. */
    fun act(vararg options: String) = Start.act(project, options.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } })

    /**
     * Signs in by e-mail as a user does when an action needs an account: the login dialog takes a
     * name and an address, the backend "mails" a confirmation link, the user opens it and clicks
     * Refresh. Returns what authenticateUser() answered.
     */
    fun signIn(): Boolean {
        if (AuthenticationService.getInstance().isAuthenticated()) return true
        val mailsBefore = backend.recorded().mails.size
        Dialogs.answer(IxnevioBundle.message("ixnevio_ai")) { dialog ->
            val (name, email) = Dialogs.textFields(dialog)
            name.text = "Ada"
            email.text = "ada@example.com"
            Dialogs.click(dialog, IxnevioBundle.message("continue_with_email"))
            Thread {
                val mail = waitFor { backend.recorded().mails.drop(mailsBefore).lastOrNull { it.to == "ada@example.com" } }
                URL(mail.confirmLink).readText()
                Thread.sleep(500)
                SwingUtilities.invokeLater { Dialogs.click(dialog, IxnevioBundle.message("email_login_button_2")) }
            }.start()
        }
        val signedIn = CompletableFuture<Boolean>()
        SwingUtilities.invokeLater { signedIn.complete(authenticateUser()) }
        return signedIn.get(90, TimeUnit.SECONDS)
    }

    /** Signs out as the plugin does on logout, so the next action asks for an account. */
    fun signOut() {
        TokenManager.getInstance().invalidateToken()
        EmailLoginManager.getInstance().delete()
        AuthenticationService.getInstance().setAuthenticationStatus(false)
        repaintedOffTheEventThread.clear()
    }

    /**
     * Waits until no test run is going (a suite takes the events of every run in the project) and,
     * with [after], until a run has ended since [after] runs had.
     */
    fun waitForRunsToEnd(after: Int = -1) = waitFor { runsEnded.get() > after && runsStarted.get() == runsEnded.get() }

    /** Waits until the condition holds, for at most the given seconds. */
    fun <T> waitFor(seconds: Long = 60, what: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            runCatching(what).getOrNull()?.takeIf { it != false }?.let { return it }
            Thread.sleep(200)
        }
        throw AssertionError("condition not met in $seconds s")
    }
}

/**
 * Answers modal dialogs as a user: a registered answer clicks the named button of a dialog whose
 * title it matches; any other dialog is closed with the button named Cancel or Close, or disposed.
 * Every dialog seen is kept, by title.
 */
object Dialogs {

    val seen = CopyOnWriteArrayList<String>()
    private val answers = CopyOnWriteArrayList<Pair<String, (JDialog) -> Unit>>()
    private val handled = mutableSetOf<Window>()

    /** The next dialog whose title contains the text gets the handler instead of the default answer. */
    fun answer(title: String, handler: (JDialog) -> Unit) {
        answers.add(title to handler)
    }

    fun click(dialog: JDialog, text: String) = walk(dialog).filterIsInstance<AbstractButton>().first { it.text == text }.doClick()

    fun textFields(dialog: JDialog) = walk(dialog).filterIsInstance<JTextField>()

    fun start() {
        Thread {
            while (true) {
                Thread.sleep(150)
                SwingUtilities.invokeLater {
                    Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing && it.isModal && handled.add(it) }.forEach { dialog ->
                        seen.add(dialog.title ?: "")
                        val answer = answers.firstOrNull { (dialog.title ?: "").contains(it.first) }
                        if (answer != null) {
                            answers.remove(answer)
                            answer.second(dialog)
                        } else {
                            walk(dialog).filterIsInstance<AbstractButton>().firstOrNull { it.text in listOf("Cancel", "Close") }?.doClick() ?: dialog.dispose()
                        }
                    }
                }
            }
        }.apply { isDaemon = true }.start()
    }

    /** The dialog's components, in layout order. */
    private fun walk(c: java.awt.Component): List<java.awt.Component> =
        listOf(c) + ((c as? java.awt.Container)?.components?.flatMap { walk(it) } ?: emptyList())
}
