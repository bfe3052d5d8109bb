package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.services.AuthenticationService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Signing in to the backend and the credit check it gates. */
class AccountTest {

    @Test
    fun emailSignInStoresAValidTokenAndSilentRefreshKeepsIt() {
        // Signed out, then the login dialog, the confirmation link and Refresh.
        Ide.signOut()
        assertTrue(Ide.signIn())
        // The dialog's panels changed on the event thread alone, though the requests ran off it.
        assertFalse(IxnevioBundle.message("ixnevio_ai") in Ide.repaintedOffTheEventThread)
        assertEquals("success", EmailLoginManager.getInstance().status)
        val tokenManager = TokenManager.getInstance()
        assertTrue(tokenManager.isTokenValid)
        assertEquals("email", Ide.backend.recorded().users[tokenManager.getUserId()]!!.provider)
        // A silent refresh exchanges the token for a new one and stays signed in.
        AuthenticationService.getInstance().refreshAuthToken()
        assertTrue(AuthenticationService.getInstance().isAuthenticated())
    }

    @Test
    fun creditCheckFallsBackToTheLocalAllowanceWhenTheBackendGrantsNone() {
        Ide.signIn()
        // The backend answers no credits; the plugin's own rule then grants its default.
        val credits = UsageCreditLimitManager.getInstance()
        assertTrue(credits.isActive)
        assertEquals(100L, credits.currentCredits)
        assertTrue(Ide.backend.recorded().requests.any { it.startsWith("GET /license/check") })
    }
}
