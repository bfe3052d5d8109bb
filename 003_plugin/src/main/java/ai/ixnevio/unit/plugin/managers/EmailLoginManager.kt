/*
 * Singleton that holds the email sign-in state. The access code lives in the shared
 * EmailLoginAccessCodeManager and persists across restarts, while status and email exist only in
 * memory. verifyAndSetValues stores the code and updates the other two together.
 */
package ai.ixnevio.unit.plugin.managers

class EmailLoginManager {

    private val emailLoginAccessCodeManager = EmailLoginAccessCodeManager.getInstance()

    companion object {
        @JvmStatic
        fun getInstance(): EmailLoginManager {
            return emailLoginManager
        }

        private val emailLoginManager = EmailLoginManager()
    }

    /**
     * The checks below compare exact strings, so any other value makes all three return false.
     */
    var status = "unverified" // success , logout , unverified

    var email = ""
        private set

    init {
        emailLoginAccessCodeManager.load()
    }

    val accessCode: String get() {
        return emailLoginAccessCodeManager.get()
    }

    fun verifyAndSetValues(accessCode: String, email: String, status: String) {
       emailLoginAccessCodeManager.validateAndSetValue(accessCode)
       this.status = status
       this.email = email
    }

    fun delete(){
        emailLoginAccessCodeManager.delete()
    }

    fun isUnVerified(): Boolean {
        return status == "unverified"
    }

    fun isLogout(): Boolean {
        return "logout" == status
    }

    fun isSuccessfulLogin(): Boolean {
        return "success" == status
    }




}
