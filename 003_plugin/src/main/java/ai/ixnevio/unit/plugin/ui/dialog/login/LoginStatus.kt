/*
 * Callback through which login screens report the chosen stage and login type.
 */
package ai.ixnevio.unit.plugin.ui.dialog.login

import ai.ixnevio.unit.plugin.enums.LoginStage
import ai.ixnevio.unit.plugin.enums.LoginType

interface LoginStatus {
    fun setLoginStatus(loginStage: LoginStage, loginType: LoginType)
}
