package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthServiceFactory
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.dialog.login.LoginOrSignUpPanel
import ai.ixnevio.unit.plugin.ui.dialog.login.LoginStatus
import com.intellij.openapi.application.ApplicationManager
import javax.swing.JPanel

/**
 * The editor's sign-up screen: the sign-in choices of the login dialog, where a provider starts the
 * OAuth login and the e-mail form asks for an access code.
 */
class SignupPanel(private val parent: IxnevioEditor) : IxnevioComponent, LoginStatus {

    private val loginOrSignUpPanel = LoginOrSignUpPanel(this)

    override val component: JPanel
        get() = loginOrSignUpPanel.component as JPanel

    override fun revalidate() {
        loginOrSignUpPanel.revalidate()
    }

    override fun repopulate() {
        loginOrSignUpPanel.repopulate()
    }

    override fun setLoginStatus(loginStage: LoginStage, loginType: LoginType) {
        when {
            loginStage == LoginStage.SEND_REQUEST && loginType == LoginType.EMAIL -> emailLogin()
            loginStage == LoginStage.USER_ACTION && loginType == LoginType.GITHUB -> oAuthLogin(OAuthProviderType.GITHUB)
            loginStage == LoginStage.USER_ACTION && loginType == LoginType.GITLAB -> oAuthLogin(OAuthProviderType.GITLAB)
            loginStage == LoginStage.USER_ACTION && loginType == LoginType.LINKEDIN -> oAuthLogin(OAuthProviderType.LINKEDIN)
        }
    }

    private fun emailLogin() {
        if (HttpManager.getInstance().emailLoginAuthenticate(loginOrSignUpPanel.getEmail(), loginOrSignUpPanel.getName())) {
            parent.loadEmailLoginPanel()
        }
    }

    /**
     * Shows the waiting screen while the browser login runs; a code the backend accepts signs the
     * user in, anything else returns to this screen.
     */
    private fun oAuthLogin(oAuthProviderType: OAuthProviderType) {
        parent.loadOAuthLoginPanel(oAuthProviderType)
        OAuthServiceFactory().getOAuthService(oAuthProviderType).login().whenComplete { authCode, error ->
            // As in the login dialog, a failed token exchange counts as a failed login.
            val signedIn = error == null && !authCode.isNullOrBlank() &&
                runCatching { HttpManager.getInstance().fetchTokenFromAuthCode(authCode) }.getOrDefault(false)
            ApplicationManager.getApplication().invokeLater {
                CatchError.callWithCatch {
                    if (signedIn) parent.onAuthentication() else parent.onCancelSignUpOrLogin()
                }
            }
        }
    }
}
