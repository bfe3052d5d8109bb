/*
 * Hosts a two-pane editor tab that shows the file's document on the left and, on the right, a
 * content area whose single panel is swapped as the session moves on. Construction builds both
 * panes and checks that native libraries are loaded, offering a download dialog first. When signed
 * in with no file error, it shows a loading panel, compiles the module and file, waits for smart
 * mode, then creates a TestGenerationManager whose model-loaded callback installs MainPanel. Login
 * callbacks from child panels, the launching-error and reload topics, and theme changes clear
 * contentPanel and add one new panel. dispose releases the listeners, the bus connections, the
 * editor and the managers.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.common.HttpHeaderCreator
import ai.ixnevio.common.telemetry.service.TelemetryService
import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.launcher.DependenciesDownloadDialog
import ai.ixnevio.unit.plugin.error.runtime.IxnevioErrorHandler
import ai.ixnevio.unit.plugin.font.IxnevioFont
import ai.ixnevio.unit.plugin.listeners.ModelLoadListener
import ai.ixnevio.unit.plugin.managers.DefaultErrorNotifier
import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.managers.UIBlocker
import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.services.AuthenticationService
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.topics.BlockUIListener
import ai.ixnevio.unit.plugin.topics.LaunchingError
import ai.ixnevio.unit.plugin.topics.LaunchingErrorListener
import ai.ixnevio.unit.plugin.topics.ReloadIxnevioListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil
import ai.ixnevio.unit.plugin.util.buildModuleAndFile

import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.components.panels.Wrapper
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension
import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import org.slf4j.LoggerFactory

/**
 * File editor for a IxnevioVirtualFile: the generated document on the left and a sign-up, loading,
 * error or main panel on the right. It listens to application-wide topics, so every open instance
 * filters events by class name.
 */
class IxnevioEditor(private val project: Project, val virtualFile: VirtualFile) : UserDataHolderBase(), FileEditor, LaunchingErrorListener,
    ReloadIxnevioListener, BlockUIListener {
    private val log = LoggerFactory.getLogger(IxnevioEditor::class.java)
    /**
     * Assigned in createEditor during createSplitter and released through EditorFactory in
     * dispose.
     */
    private lateinit var myEditor: EditorEx
    /**
     * Used only by block and unblock, always on mainPanel.
     */
    private val actionsEnabler = UIBlocker()
    private val container = JPanel()
    private lateinit var codeEditorPanel: Wrapper
    private lateinit var mainPanel: JPanel
    private lateinit var contentPanel: JPanel
    private lateinit var bannerPanel: BannerPanel
    /**
     * Each nullable panel field holds the panel most recently created for contentPanel;
     * createLoadingPanel and createSignupPanel also reset launchingErrorPanel to null.
     */
    private var loadingPanel: LoadingPanel? = null
    private var launchingErrorPanel: LaunchingErrorPanel? = null
    private var signupPanel: SignupPanel? = null
    /**
     * Throws ClassCastException when the file is not a IxnevioVirtualFile.
     */
    private val ixnevioVirtualFile = virtualFile as IxnevioVirtualFile
    private val template = ixnevioVirtualFile.template
    private val classUnderTest = ixnevioVirtualFile.classUnderTest
    private val authenticationService = AuthenticationService.getInstance()
    /**
     * Null until the first launch reaches initTestGenerationManager; loadMainContent dereferences
     * it with !!, so it must be set before main content is shown.
     */
    private var testManager: TestGenerationManager? = null
    private var oAuthLoginPanel: OAuthLoginPanel? = null
    private var emailLoginPanel: EmailLoginPanel? = null
    /**
     * Assigned once in init; these connections have no parent disposable, so dispose must
     * disconnect them.
     */
    private val busConnections: List<MessageBusConnection>
    /**
     * Set when a launch starts and cleared after the first timing report, so each launch reports
     * its duration at most once.
     */
    private var pluginLaunchInstant: Instant? = null

    init {
        container.layout = BorderLayout()
        authenticationService.refreshAuthToken()
        // Order matters: createSplitter assigns myEditor and mainPanel, both lateinit. They are
        // used later in init by IxnevioErrorHandler.apply and the font-size listener.
        container.add(createTopPanel(), BorderLayout.NORTH)
        container.add(createSplitter(), BorderLayout.CENTER)

        // The libraries are checked twice because the dialog may load them. If they load while it
        // is open, the second check passes and the normal launch path runs.
        if (!CoreFacadeFactory.getZ3ContextManagerFacade().isLibrariesLoaded()) {
            val downloadDependenciesDialog = DependenciesDownloadDialog(project)
            downloadDependenciesDialog.show()
        }

        if (!CoreFacadeFactory.getZ3ContextManagerFacade().isLibrariesLoaded()) {
            loadLaunchingErrorPanel(IxnevioBundle.message("dependencies_missing_error_message"))
        } else if (authenticationService.isAuthenticated() && !ixnevioVirtualFile.hasError()) {
            showLoadingPanelAndLaunchEditor()
            updateUserIdAndToken()
        }

        // Runs a full launch on every authentication event. Later launches reuse an existing
        // testManager rather than creating another.
        authenticationService.addAuthenticationListener {
            showLoadingPanelAndLaunchEditor()
            updateUserIdAndToken()
        }

        IxnevioErrorHandler.apply(mainPanel)
        // Requires mainPanel and the panels above to exist, because the listeners on these topics
        // replace or block them.
        busConnections = listOf(
            subscribeToLauncherErrorTopic(),
            subscribeToReloadIxnevioTopic(),
            subscribeToBlockUiTopic()
        )
        addPropertyChangeListenerToMonitorEditorFontSize()
        reloadWhenIntellijThemeChanges()
    }

    private fun createTopPanel(): JComponent {
        val brandingPanel = BrandingPanel()
        // Requires a non-null classUnderTest; a null one throws here while the editor is being
        // constructed.
        bannerPanel = BannerPanel(classUnderTest!!.className)
        val controlBar = JPanel()
        controlBar.layout = VerticalLayout(0)
        controlBar.add(brandingPanel)
        controlBar.add(bannerPanel)
        return controlBar
    }

    /**
     * Pushes the current user id into telemetry and the current token into the shared HTTP header
     * creator; it runs after each launch attempt.
     */
    private fun updateUserIdAndToken() {
        val tokenManager = TokenManager.getInstance()
        val userId = tokenManager.getUserId()
        TelemetryService.setUserIdForMessageProcessing(userId)
        HttpHeaderCreator.getInstance().setToken(tokenManager.token)
    }

    private fun compileClassUnderTestAndLaunchIxnevio() {
        // Requires loadingPanel to have been created by loadLoadingPanel first, which is why
        // showLoadingPanelAndLaunchEditor loads it before calling this.
        loadingPanel!!.setProgress(0.1, IxnevioBundle.message("building_project"))
        // A disposed project ends the launch here, leaving the loading panel at 10%.
        if (project.isDisposed) return
        // modulesInfo must be set on the virtual file, otherwise this throws.
        val modulesInfo = ixnevioVirtualFile.modulesInfo!!

        // The first lambda runs on successful compilation and the second on failure; both reopen
        // the tab with focus.
        buildModuleAndFile(project, modulesInfo, ixnevioVirtualFile.originalVirtualFile, {
            log.info("Class compiled with success, initiating model extraction")
            FileEditorManager.getInstance(project).openFile(ixnevioVirtualFile, true)
            loadingPanel!!.setProgress(0.5, IxnevioBundle.message("extracting_ixnevio_model"))
            container.revalidate()
            val dumbService = DumbService.getInstance(project)
            // Runs at once when indexing is not in progress, otherwise after it finishes.
            dumbService.runWhenSmart {
                try {
                    this.initTestGenerationManager()

                    // Example: launch started at 1,000 ms epoch and this runs at 4,500 ms, so
                    // 3,500 ms is reported and the instant cleared.
                    if (pluginLaunchInstant != null) {
                        IxnevioPluginTelemetry.pluginLaunchTime(Clock.System.now().toEpochMilliseconds() - pluginLaunchInstant!!.toEpochMilliseconds())
                        pluginLaunchInstant = null
                    }
                } catch (e: Exception) {
                    log.error(e.message, e)
                    loadLaunchingErrorPanel()
                }
            }
        }, {
            log.info("Fail to compile class, cancelling model extraction")
            FileEditorManager.getInstance(project).openFile(ixnevioVirtualFile, true)
            // compilationError = true lets the error panel tell a build failure apart from other
            // launch errors.
            loadLaunchingErrorPanel(IxnevioBundle.message("project_compilation_error", classUnderTest!!.className), compilationError = true)
        })
    }

    private fun initTestGenerationManager() {
        // The manager is created only once; later launches (e.g. after signing in again) reuse it
        // and show its content again.
        if (testManager == null) {
            log.info("Initializing test generation manager")
            // executeTests is on: the designer runs the saved test and shows its status per path.
            testManager = TestGenerationManager(project, classUnderTest!!, template!!, true, false, DefaultErrorNotifier(), object : ModelLoadListener {
                override fun initModelLoading(testManager: TestGenerationManager) {
                }

                // Assigns the field if it is still null, which covers the callback firing before
                // the constructor call above has returned its value.
                override fun modelLoaded(testManager: TestGenerationManager, classModel: ClassModel) {
                    if (this@IxnevioEditor.testManager == null) {
                        this@IxnevioEditor.testManager = testManager
                    }

                    loadMainContent()
                    container.revalidate()
                }
            })
        } else {
            loadMainContent()
        }
    }


    /**
     * Splitter(false) places the panes side by side at equal proportion.
     */
    private fun createSplitter(): Splitter {
        val splitter = Splitter(false)
        splitter.setFirstComponent(createEditor())
        splitter.setSecondComponent(createMainPanel())
        // With too little width, the right pane keeps its 820 px minimum and the left editor
        // shrinks.
        splitter.lackOfSpaceStrategy = Splitter.LackOfSpaceStrategy.HONOR_THE_SECOND_MIN_SIZE
        splitter.setProportion(0.5f)
        val firstMinimum = splitter.minimumSize
        return splitter
    }

    private fun createMainPanel(): JPanel {
        mainPanel = JPanel()
        contentPanel = JPanel()
        mainPanel.layout = BorderLayout()
        contentPanel.layout = BorderLayout()
        mainPanel.add(contentPanel, BorderLayout.CENTER)
        // 820 px is the minimum width; a height of 1 puts no real limit on height.
        mainPanel.minimumSize = Dimension(820, 1)
        contentPanel.border = JBUI.Borders.emptyTop(20)
        // Chooses the first right-hand panel from the file-error and authentication state.
        loadContentPanel()
        return mainPanel
    }

    private fun reloadWhenIntellijThemeChanges() {
        // Connected with this editor as parent disposable, so it is disconnected on disposal
        // without being listed in busConnections.
        val connection = ApplicationManager.getApplication().messageBus.connect(this)
        connection.subscribe(LafManagerListener.TOPIC, LafManagerListener {
            // Before a manager exists there is no main content to rebuild for the new theme.
            if (testManager != null) {
                this.loadMainContent()
            }
        })
    }

    private fun addPropertyChangeListenerToMonitorEditorFontSize() {
        this.myEditor.addPropertyChangeListener { event ->
            if ("fontSize".equals(event.propertyName)) {
                // Font size changed, reapply the font size to the UI components impacted by this change
                val newFontSize = event.newValue as Int
                // newValue is cast to Int; the new size is reapplied to every font under
                // mainPanel.
                IxnevioFont.apply(mainPanel, newFontSize)
            }
        }
    }

    private fun loadContentPanel() {
        contentPanel.removeAll()
        // Precedence: a file error wins over sign-in state, and an authenticated user gets the
        // loading panel, which the launch in init then drives.
        if (ixnevioVirtualFile.hasError()) {
            loadLaunchingErrorPanel()
        } else if (!authenticationService.isAuthenticated()) {
            val emailManager = EmailLoginManager.getInstance()
            // Example: an unverified account with a saved email shows the email login panel; an
            // empty email falls back to signup.
            if (emailManager.isUnVerified() && emailManager.email.isNotEmpty()) {
                contentPanel.add(createEmailLoginPanel(), BorderLayout.CENTER)
            } else {
                contentPanel.add(createSignupPanel(), BorderLayout.CENTER)
            }
        } else {
            loadLoadingPanel()
        }
    }

    private fun loadMainContent() {
        // invokeAndWait runs the swap on the event dispatch thread and blocks the caller until it
        // is done. Callers include the smart-mode callback, modelLoaded, the theme listener and
        // the reload topic.
        ApplicationManager.getApplication().invokeAndWait {
            contentPanel.removeAll()
            // This local MainPanel is a new wrapper object built on every call and differs from
            // the mainPanel field; testManager must be non-null.
            val mainPanel = MainPanel(project, contentPanel, myEditor, this, testManager!!)
            contentPanel.add(mainPanel.component, BorderLayout.CENTER)
        }

    }

    private fun loadLoadingPanel() {
        contentPanel.removeAll()
        contentPanel.add(createLoadingPanel(), BorderLayout.CENTER)
    }

    /**
     * message is a bundle key resolved through IxnevioBundle, and loadingPanel here is the
     * instance just created.
     */
    fun loadLoadingPanelWithProgress(value: Double, message: String) {
        contentPanel.removeAll()
        val loadingPane = createLoadingPanel()
        loadingPanel!!.setProgress(value, IxnevioBundle.message(message))
        contentPanel.add(loadingPane, BorderLayout.CENTER)
    }

    /**
     * All arguments default, so a bare call shows an error panel with no message, no stacktrace
     * and no compilation flag.
     */
    private fun loadLaunchingErrorPanel(message: String? = null, stacktrace: String? = null, compilationError: Boolean = false) {
        contentPanel.removeAll()
        contentPanel.add(createLaunchingErrorPanel(message, stacktrace, compilationError), BorderLayout.CENTER)
    }

    private fun createLoadingPanel(): JPanel {
        // Drops the old error panel reference so only the loading panel is current.
        launchingErrorPanel = null
        loadingPanel = LoadingPanel()
        return loadingPanel!!.component
    }

    private fun createLaunchingErrorPanel(message: String?, stacktrace: String?, compilationError: Boolean): JPanel {
        launchingErrorPanel = LaunchingErrorPanel(project, message, stacktrace, compilationError)
        return launchingErrorPanel!!.component
    }

    private fun createSignupPanel(): JPanel {
        launchingErrorPanel = null
        signupPanel = SignupPanel(this)
        return signupPanel!!.component
    }

    private fun createEditor(): JPanel {
        codeEditorPanel = Wrapper()
        // Shows the virtual file's document; myEditor is also handed to MainPanel and watched for
        // font-size changes.
        myEditor = IxnevioUIUtil.createEditor(ixnevioVirtualFile.document, project, false)
        codeEditorPanel.setContent(myEditor.component)
        return codeEditorPanel
    }

    /**
     * Order matters: the timestamp and loading panel must exist before compilation, which reads
     * loadingPanel.
     */
    private fun showLoadingPanelAndLaunchEditor() {
        pluginLaunchInstant = Clock.System.now()
        loadLoadingPanel()
        compileClassUnderTestAndLaunchIxnevio()
    }

    /**
     * Called by child panels, which receive this editor in their constructors; returns the user to
     * the signup panel.
     */
    fun onCancelSignUpOrLogin() {
        contentPanel.removeAll()
        contentPanel.revalidate()
        contentPanel.add(createSignupPanel(), BorderLayout.CENTER)
    }

    fun loadOAuthLoginPanel(oAuthProviderType: OAuthProviderType) {
        contentPanel.removeAll()
        contentPanel.revalidate()
        contentPanel.add(createOAuthLoginPanel(oAuthProviderType), BorderLayout.CENTER)
    }

    fun loadEmailLoginPanel() {
        contentPanel.removeAll()
        contentPanel.revalidate()
        contentPanel.add(createEmailLoginPanel(), BorderLayout.CENTER)
    }

    /**
     * Shows the OAuth panel in its error form with the provider's error code and message.
     */
    fun onErrorThrown(oAuthProviderType: OAuthProviderType, errorCode: String, message: String) {
        contentPanel.removeAll()
        contentPanel.revalidate()
        contentPanel.add(createLoginErrorPanel(oAuthProviderType, errorCode, message), BorderLayout.CENTER)
    }

    private fun createLoginErrorPanel(oAuthProviderType: OAuthProviderType, errorCode: String, message: String): JPanel {
        oAuthLoginPanel = OAuthLoginPanel(this, oAuthProviderType, true, errorCode, message)
        return oAuthLoginPanel!!.component
    }

    /**
     * Only updates the shared authentication status; the launch follows through the listener
     * registered in init.
     */
    fun onAuthentication() {
        authenticationService.setAuthenticationStatus(true)
    }

    private fun createOAuthLoginPanel(oAuthProviderType: OAuthProviderType): JPanel {
        oAuthLoginPanel = OAuthLoginPanel(this, oAuthProviderType)
        return oAuthLoginPanel!!.component
    }

    private fun createEmailLoginPanel(): JPanel {
        emailLoginPanel = EmailLoginPanel(this)
        return emailLoginPanel!!.component
    }

    override fun getComponent(): JComponent = container

    override fun getPreferredFocusedComponent(): JComponent = container

    override fun getName(): String = "Ixnevio Editor"

    /**
     * There is no editor state to restore, so incoming state is ignored.
     */
    override fun setState(state: FileEditorState) {
    }

    /**
     * Always false, so the tab is never reported as having unsaved changes.
     */
    override fun isModified(): Boolean = false

    override fun isValid(): Boolean = true

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {
    }

    override fun getCurrentLocation(): FileEditorLocation? = null

    override fun getFile(): VirtualFile = virtualFile

    /**
     * Closes classUnderTest and testManager only if they exist, disconnects the three topic
     * connections and releases the editor created in createEditor.
     */
    override fun dispose() {
        authenticationService.removeListeners()
        classUnderTest?.close()
        testManager?.close()
        bannerPanel.dispose()
        busConnections.forEach { it.disconnect() }
        EditorFactory.getInstance().releaseEditor(myEditor)
    }

    override fun launchingError(source: LaunchingError) {
        // When showMessage is false, only the stacktrace reaches the error panel and the message
        // is replaced by null.
        if (classUnderTest != null && classUnderTest.className == source.referenceClass) {
            log.warn("Launching error panel due to exception " + source.message)
            loadLaunchingErrorPanel(if (source.showMessage) source.message else null, source.stacktrace)
            mainPanel.revalidate()
        }
    }

    private fun subscribeToLauncherErrorTopic(): MessageBusConnection {
        val connection = ApplicationManager.getApplication().messageBus.connect()
        connection.subscribe(IxnevioTopics.LAUNCHING_ERROR_TOPIC, this)
        return connection
    }

    private fun subscribeToReloadIxnevioTopic(): MessageBusConnection {
        val connection = ApplicationManager.getApplication().messageBus.connect()
        connection.subscribe(IxnevioTopics.RELOAD_IXNEVIO, this)
        return connection
    }

    private fun subscribeToBlockUiTopic(): MessageBusConnection {
        val connection = ApplicationManager.getApplication().messageBus.connect()
        connection.subscribe(IxnevioTopics.BLOCK_UI, this)
        return connection
    }

    /**
     * Rebuilds main content for the matching class and requires testManager to be set, since
     * loadMainContent dereferences it.
     */
    override fun reloadIxnevio(referenceClass: String) {
        if (classUnderTest != null && classUnderTest.className == referenceClass) {
            loadMainContent()
        }
    }

    /**
     * Blocking and unblocking both act on mainPanel, so they cover the whole right pane whichever
     * panel is showing.
     */
    override fun block() {
        actionsEnabler.block(mainPanel)
    }

    override fun unblock() {
        actionsEnabler.unblock(mainPanel)
    }

}
