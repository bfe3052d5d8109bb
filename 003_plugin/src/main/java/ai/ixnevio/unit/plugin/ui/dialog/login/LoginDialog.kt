/*
 * Runs a login dialog as a state machine keyed by a login stage and a login type. Each
 * setLoginStatus call stores both values and rebuilds the content panel through createCenterPanel.
 * Several of its branches also start work: an email request, a browser OAuth flow, a refresh, or
 * closing the dialog. Background work runs in IO coroutines and reports back by queueing another
 * setLoginStatus on the event thread. Child panels get the dialog as LoginStatus and move it
 * between stages through that same method.
 */
package ai.ixnevio.unit.plugin.ui.dialog.login

import ai.ixnevio.core.common.exception.IxnevioBackendException
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.enums.LoginType.NOT_SELECTED
import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthServiceFactory
import ai.ixnevio.unit.plugin.services.AuthenticationService
import ai.ixnevio.unit.plugin.ui.dialog.BaseDialog
import ai.ixnevio.unit.plugin.ui.editor.LoadingPanel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.ui.DialogWrapper
import java.awt.EventQueue
import java.util.concurrent.CancellationException
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.future.await
import kotlinx.coroutines.slf4j.MDCContext

/**
 * current() hands child panels this dialog as a DialogWrapper.
 */
class LoginDialog : BaseDialog(), LoginStatus {
    private var loginType: LoginType = NOT_SELECTED
    /**
     * Read by createCenterPanel on every rebuild, so it must hold the target stage before any
     * rebuild runs.
     */
    private var loginStage: LoginStage
    private lateinit var loginOrSignUpPanel: LoginOrSignUpPanel
    /**
     * The last provider chosen in the user-action stage; the FAILED panel and cancelLogin both use
     * it.
     */
    private var oAuthProviderType: OAuthProviderType = OAuthProviderType.GITHUB


    init {
        title = IxnevioBundle.message("ixnevio_ai")

        loginStage = LoginStage.NOT_DONE
        val emailLoginManager: EmailLoginManager = EmailLoginManager.getInstance()
        // A non-empty stored access code opens the dialog straight at the email user-action panel;
        // an empty one opens it at the login-or-sign-up panel.
        if (emailLoginManager.accessCode.isNotEmpty()) {
            loginType = LoginType.EMAIL
            loginStage = LoginStage.USER_ACTION
        }
        // DialogWrapper.init() calls createCenterPanel, so loginStage and loginType must be set
        // before this line.
        init()
    }

    override fun current(): DialogWrapper {
        return this
    }

    /**
     * Not a pure factory: each call for SEND_REQUEST, USER_ACTION with an OAuth type, or REFRESH
     * starts new background work. A null result leaves the content panel empty, because
     * setLoginStatus adds only non-null panels.
     */
    override fun createCenterPanel(): JComponent? {
        return when (loginStage) {
            LoginStage.NOT_DONE -> {
                loginOrSignUpPanel = LoginOrSignUpPanel(this)
                loginOrSignUpPanel.component
            }
            LoginStage.SEND_REQUEST -> {
                // Only the email type sends a request here; any other type gets no panel.
                if (loginType == LoginType.EMAIL) {
                    doEmailLogin()
                    // Reading component first builds the panel; progress is then set to a fixed
                    // 0.5 with an empty label, and the block returns the component.
                    LoadingPanel().run {
                        component
                        setProgress(0.5, "")
                        component
                    }
                }
                else null
            }

            LoginStage.USER_ACTION -> getPanelForUserActionLoginStage()
            // Marks the session authenticated and queues the close; the content stays empty until
            // the dialog closes.
            LoginStage.SUCCESSFUL -> {
                onAuthentication()
                closeWithOkExitCode()
                null
            }
            LoginStage.EXIT -> {
                closeWithOkExitCode()
                null
            }
            LoginStage.FAILED -> {
                when (loginType) {
                    LoginType.EMAIL -> EmailLoginStatusPanel(this, true, "", IxnevioBundle.message("email_login_error")).component
                    // The panel is built for oAuthProviderType, the provider stored by the last
                    // user-action rebuild.
                    LoginType.GITLAB, LoginType.GITHUB, LoginType.LINKEDIN -> OAuthBasedLoginPanel(
                        this,
                        oAuthProviderType,
                        true,
                        "",
                        IxnevioBundle.message("oauth_login_error")
                    ).component

                    else -> null
                }
            }

            LoginStage.CANCELLED -> {
                when (loginType) {
                    // OAuth cancellation also resets the stored stage and type. Email cancellation
                    // leaves them at CANCELLED and EMAIL. Either way the login-or-sign-up panel is
                    // shown.
                    LoginType.GITLAB, LoginType.GITHUB, LoginType.LINKEDIN -> cancelLogin()
                    else -> {
                    }
                }
                loginOrSignUpPanel = LoginOrSignUpPanel(this)
                loginOrSignUpPanel.component
            }

            // With an access code the loading panel stays up until the refresh result arrives.
            // Without one, the refresh moves straight to NOT_DONE.
            LoginStage.REFRESH -> {
                refreshForEmailLogin()
                LoadingPanel().run {
                    component
                    setProgress(0.5, "")
                    component
                }
            }
        }
    }

    private fun onAuthentication() {
        val authenticationService: AuthenticationService = AuthenticationService.getInstance()
        authenticationService.setAuthenticationStatus(true)
    }

    /**
     * Queued so the close runs after the current rebuild has returned, not inside
     * createCenterPanel.
     */
    private fun closeWithOkExitCode() {
        EventQueue.invokeLater {
            close(DialogWrapper.OK_EXIT_CODE)
        }
    }

    /**
     * Every rebuild in this stage with an OAuth type starts another browser login for that
     * provider.
     */
    private fun getPanelForUserActionLoginStage(): JComponent? {
        return when (loginType) {
            LoginType.EMAIL -> EmailLoginStatusPanel(this).component
            LoginType.GITLAB -> {
                oAuthProviderType = OAuthProviderType.GITLAB
                doBrowserLogin(oAuthProviderType)
                OAuthBasedLoginPanel(this, oAuthProviderType).component
            }

            LoginType.GITHUB -> {
                oAuthProviderType = OAuthProviderType.GITHUB
                doBrowserLogin(oAuthProviderType)
                OAuthBasedLoginPanel(this, oAuthProviderType).component
            }

            LoginType.LINKEDIN -> {
                oAuthProviderType = OAuthProviderType.LINKEDIN
                doBrowserLogin(oAuthProviderType)
                OAuthBasedLoginPanel(this, oAuthProviderType).component
            }

            else -> null
        }
    }

    override fun createSouthPanel(): JComponent {
        return JPanel()
    }

    /**
     * runBlocking does not wait for oAuthLogin, because the coroutine is launched in a new scope
     * rather than as a child. The event thread is released at once, and the login runs on IO with
     * the caller's MDC logging context.
     */
    private fun doBrowserLogin(oAuthProviderType: OAuthProviderType) {
        ApplicationManager.getApplication().invokeLater {
            runBlocking(Dispatchers.IO + MDCContext()) {
                CoroutineScope(Dispatchers.IO + MDCContext()).launch {
                    oAuthLogin(oAuthProviderType)
                }
            }
        }
    }

    private fun doEmailLogin() {
        ApplicationManager.getApplication().invokeLater {
            runBlocking(Dispatchers.IO + MDCContext()) {
                CoroutineScope(Dispatchers.IO + MDCContext()).launch {
                    // loginOrSignUpPanel is lateinit, so this throws if no LoginOrSignUpPanel has
                    // been built yet. The panel change is queued to the event thread.
                    if (HttpManager.getInstance().emailLoginAuthenticate(loginOrSignUpPanel.getEmail(), loginOrSignUpPanel.getName())) {
                        EventQueue.invokeLater { setLoginStatus(LoginStage.USER_ACTION, loginType) }
                    } else {
                        EventQueue.invokeLater { setLoginStatus(LoginStage.FAILED, loginType) }
                    }
                }
            }
        }
    }

    private fun refreshForEmailLogin() {
        val emailLoginManager = EmailLoginManager.getInstance()
        val accessCode = emailLoginManager.accessCode
        if (accessCode.isNotEmpty()) {
            // The request runs off the event thread; only the panel change goes back to it.
            CoroutineScope(Dispatchers.IO + MDCContext()).launch {
                HttpManager.getInstance().emailLoginRefresh(accessCode)

                EventQueue.invokeLater {
                    // Any status other than these three changes nothing, so the loading panel
                    // stays.
                    when (emailLoginManager.status) {
                        "success" -> setLoginStatus(LoginStage.SUCCESSFUL, loginType)
                        "unverified" -> setLoginStatus(LoginStage.USER_ACTION, loginType)
                        "logout" -> setLoginStatus(LoginStage.NOT_DONE, NOT_SELECTED)
                    }
                }
            }

        } else {
            // Runs synchronously inside the rebuild that called refreshForEmailLogin.
            setLoginStatus(LoginStage.NOT_DONE, NOT_SELECTED)
        }
    }

    /**
     * Awaits the provider's auth-code future and turns the outcome into SUCCESSFUL or FAILED.
     */
    private suspend fun oAuthLogin(oAuthProviderType: OAuthProviderType) {
        val oAuthService = OAuthServiceFactory().getOAuthService(oAuthProviderType)
        val authCodeFuture = oAuthService.login()
        try {
            val authCode = authCodeFuture.await()
            // A blank auth code counts as a failed login, the same as a rejected token exchange.
            // The result comes on a background thread, so the panel change is queued to the event thread.
            if (!authCode.isNullOrBlank() && HttpManager.getInstance().fetchTokenFromAuthCode(authCode)) {
                EventQueue.invokeLater { setLoginStatus(LoginStage.SUCCESSFUL, loginType) }
            } else {
                EventQueue.invokeLater { setLoginStatus(LoginStage.FAILED, loginType) }
            }
        } catch (ce: CancellationException) {
            // Coroutine cancellation is passed on to the future as ProcessCanceledException, and
            // the stage is left as it was.
            authCodeFuture.completeExceptionally(ProcessCanceledException(ce))
        } catch (exception: IxnevioBackendException) {
            EventQueue.invokeLater { setLoginStatus(LoginStage.FAILED, loginType) }
        } catch (exception: RuntimeException) {
            EventQueue.invokeLater { setLoginStatus(LoginStage.FAILED, loginType) }
        }
    }

    private fun cancelLogin() {
        // Cancels only the pending future of the stored provider; if there is none, the call does
        // nothing.
        val loginFuture = OAuthServiceFactory().getOAuthService(oAuthProviderType).loginFuture
        loginFuture?.cancel(true)
        // Sets the fields directly with no rebuild; the caller, the CANCELLED branch, goes on to
        // return the panel.
        loginStage = LoginStage.NOT_DONE
        loginType = NOT_SELECTED
    }

    /**
     * Changes Swing components, so it must run on the event thread; background callers reach it
     * through EventQueue.invokeLater.
     */
    override fun setLoginStatus(loginStage: LoginStage, loginType: LoginType) {
        // Both fields are set before the rebuild, because createCenterPanel reads them to pick the
        // branch.
        this.loginType = loginType
        this.loginStage = loginStage

        contentPanel.removeAll()
        createCenterPanel()?.also { contentPanel.add(it) }
        // Revalidate and repaint after the swap so the new panel is laid out and drawn; without
        // them the old layout can stay on screen.
        contentPanel.revalidate()
        contentPanel.repaint()
    }

}
