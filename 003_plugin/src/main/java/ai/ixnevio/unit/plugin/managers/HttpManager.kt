/*
 * Sends the plugin's account, invite, usage and help requests to endpoints looked up through
 * IxnevioConfigBundle, then acts on the JSON replies by updating TokenManager or EmailLoginManager
 * and showing banner messages. Each public method builds a payload, often with the stored token or
 * a machine id taken from the local host, and sends it through getHttpClient. Most replies are
 * read with parseResponseJson. The one instance, reached through getInstance, holds a single
 * mutable client field that is rebuilt whenever the IDE proxy settings differ from the ones it was
 * built with. Every method except submitHelpRequest catches each Exception, logs it, and falls
 * back to false, null or no change; submitHelpRequest lets failures reach its caller.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.common.http.InternetConnectionUtil
import ai.ixnevio.common.telemetry.usage.statistics.dto.UsageStatisticResponse
import ai.ixnevio.core.enums.HelpCategory
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.http.HttpClient
import ai.ixnevio.unit.plugin.proxy.ProxySettingsFactory
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.ui.utils.LoadingDialogUtil
import ai.ixnevio.unit.plugin.ui.utils.showErrorMessageToBannerPanel
import ai.ixnevio.unit.plugin.ui.utils.showInfoMessageToBannerPanel
import ai.ixnevio.unit.plugin.urls.IxnevioConfigBundle
import ai.ixnevio.unit.plugin.util.Constants.Companion.INVITE_FRIENDS_API_TIMEOUT_MILLIS
import ai.ixnevio.unit.plugin.util.Constants.Companion.SUBMIT_HELP_REQUEST_TIMEOUT_MILLIS
import ai.ixnevio.unit.plugin.util.Constants.Companion.SUBMIT_LOGIN_REQUEST_TIMEOUT_MILLIS
import ai.ixnevio.unit.plugin.util.StatusCodes
import ai.ixnevio.unit.plugin.util.parseResponseJson

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intellij.util.net.HttpConfigurable

import java.io.File

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.apache.http.client.utils.URIBuilder
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The private constructor means the companion's httpManager is the only instance.
 */
class HttpManager private constructor() {
    private val log: Logger = LoggerFactory.getLogger(HttpManager::class.java)
    /**
     * Starts as null; getHttpClient creates it on first use and replaces it whenever the proxy
     * settings no longer match.
     */
    private var client: HttpClient? = null

    /**
     * Exchanges the stored token for a new one by checking the reply in order: logout true
     * invalidates, verified false invalidates, and a non-null token plus certificate go to
     * validateAndSetToken. A reply matching none of these, such as {"verified":true} alone, leaves
     * the current token untouched.
     */
    fun refreshToken() {
        val tokenManager = TokenManager.getInstance()
        val token = tokenManager.token
        val url = IxnevioConfigBundle.getLink("REFRESH_TOKEN_IXNEVIO_URL")
        val payload = JsonObject()
        payload.addProperty("token", token)
        payload.addProperty("machineId", InternetConnectionUtil.generateMacAddressForLocalHost())
        try {
            val response = getHttpClient().sendPostRequest(payload.toString(), url)
            val responseJsonObj = response.parseResponseJson()
            // The first two checks return early, so a reply carrying both logout true and a new
            // token still ends with the token invalidated.
            if (responseJsonObj.has("logout") && responseJsonObj.getAsJsonPrimitive("logout").asBoolean) {
                tokenManager.invalidateToken()
                log.info("Response: $response")
                log.info("refreshToken: Invalidated token as logout flag is true.")
                return
            }
            if (responseJsonObj.has("verified") && !responseJsonObj.getAsJsonPrimitive("verified").asBoolean) {
                tokenManager.invalidateToken()
                log.info("refreshToken: Invalidated token as verified flag is false.")
                return
            }
            if (responseJsonObj.has("token") &&
                responseJsonObj.has("certificate") &&
                !responseJsonObj.getAsJsonPrimitive("token").isJsonNull &&
                !responseJsonObj.getAsJsonPrimitive("certificate").isJsonNull
            ) {
                val newToken = responseJsonObj.getAsJsonPrimitive("token").asString
                val certificate = responseJsonObj.getAsJsonPrimitive("certificate").asString
                tokenManager.validateAndSetToken(newToken, certificate)
                return
            }
        } catch (e: Exception) {
            // The new Throwable is created on this line, so stackTrace[0] reports this logging
            // statement's own file and line, not the place where e was thrown.
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    /**
     * Shows a loading dialog, posts the invitee list as a JSON array with the token and message,
     * and reports the outcome in the banner. Only a statusCode equal to INVALID_TOKEN counts as
     * failure. Any other reply, including one with no statusCode, shows the success text with
     * emailIds.size; three addresses give a message carrying 3.
     */
    fun inviteUsers(emailIds: List<String>, message: String) {
        val loadingDialogUtil = LoadingDialogUtil(60_000, 10)
        loadingDialogUtil.showLoadingDialog()
        val tokenManager = TokenManager.getInstance()
        val emailList = Gson().toJsonTree(emailIds)
        val payload = JsonObject()
        payload.add("invitees", emailList)
        payload.addProperty("token", tokenManager.token)
        payload.addProperty("message", message)
        val url = IxnevioConfigBundle.getLink("USER_INVITE_URL")
        try {
            val response = getHttpClient().sendPostRequest(payload.toString(), url, true, INVITE_FRIENDS_API_TIMEOUT_MILLIS)
            val responseJsonObj = response.parseResponseJson()
            if (responseJsonObj.has("statusCode") &&
                responseJsonObj.get("statusCode").asInt == StatusCodes.INVALID_TOKEN.statusCode
            ) {
                log.info("inviteUsers: response: $responseJsonObj")
                log.info("inviteUsers: Invalidated token as server send invalid token in response.")
                tokenManager.invalidateToken()
                showErrorMessageToBannerPanel(BannerInfo(null, IxnevioBundle.message("invalid_token"), emptyList()))
            } else {
                showInfoMessageToBannerPanel(
                    BannerInfo(null, IxnevioBundle.message("invite_success.regexp", emailIds.size), emptyList())
                )
            }
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
            showErrorMessageToBannerPanel(
                BannerInfo(null, e.message ?: IxnevioBundle.message("invite_exception"), emptyList())
            )
        }
        // Reached both after a handled reply and after a caught Exception, so the dialog is
        // removed on either path.
        loadingDialogUtil.removeLoadingDialog()
    }

    /**
     * Trades a one-time auth code for a token and certificate. It returns validateAndSetToken's
     * result only when both keys are present. A reply missing either key invalidates the existing
     * token and returns false, while an exception returns false and leaves the token as it was.
     */
    fun fetchTokenFromAuthCode(code: String): Boolean {
        val urlBuilder = URIBuilder(IxnevioConfigBundle.getLink("LOGIN_TOKEN_URL"))
        val payload = JsonObject()
        payload.addProperty("code", code)
        payload.addProperty("machineId", InternetConnectionUtil.generateMacAddressForLocalHost())
        try {
            val response = getHttpClient().sendPostRequest(payload.toString(), urlBuilder.build().toString())
            val responseJsonObj = response.parseResponseJson()
            if (responseJsonObj.has("token") && responseJsonObj.has("certificate")) {
                val newToken = responseJsonObj.get("token").asString
                val certificate = responseJsonObj.get("certificate").asString
                return TokenManager.getInstance().validateAndSetToken(newToken, certificate)
            } else {
                log.info("fetchTokenFromAuthCode: response: $responseJsonObj")
                log.info("fetchTokenFromAuthCode: Invalidating token as authcode didn't returned token.")
                TokenManager.getInstance().invalidateToken()
            }
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
        return false
    }

    /**
     * Sends a GET with no payload and maps the reply string straight onto UsageStatisticResponse
     * with Gson. Any failure shows the exception message, or the bundle fallback when the message
     * is null, and returns null.
     */
    fun fetchUsageStatistics(): UsageStatisticResponse? {
        val gson = Gson()
        val urlBuilder = URIBuilder(IxnevioConfigBundle.getLink("USAGE_STATISTICS_URL"))
        try {
            val json = getHttpClient().sendGetRequestWithResponseAsString(urlBuilder.build().toString())
            return gson.fromJson(json, UsageStatisticResponse::class.java)
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
            showErrorMessageToBannerPanel(
                BannerInfo(null, e.message ?: IxnevioBundle.message("usage_statistic_exception"), emptyList())
            )
            return null
        }
    }

    /**
     * Sends a multipart form whose helpRequestEntry part holds the JSON, with the category text
     * converted to its HelpCategory enum name. It returns the client's raw reply string and has no
     * catch, so network or lookup errors propagate to the caller.
     */
    fun submitHelpRequest(subject: String, description: String, category: String, selectedFile: File?): String {
        val helpRequestPayload = JsonObject()
        helpRequestPayload.addProperty("subject", subject)
        helpRequestPayload.addProperty("description", description)
        helpRequestPayload.addProperty("category", HelpCategory.findHelpCategoryEnum(category).name)
        helpRequestPayload.addProperty("token", TokenManager.getInstance().token)

        var requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("helpRequestEntry", helpRequestPayload.toString()).build()

        // When a file is given, the body is rebuilt with the same entry part followed by the file
        // part. The file is sent under its own name as application/octet-stream.
        if (selectedFile != null) {
            requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("helpRequestEntry", helpRequestPayload.toString())
                .addFormDataPart(
                    "file", selectedFile.name,
                    selectedFile.asRequestBody("application/octet-stream".toMediaType())
                )
                .build()
        }
        val url = IxnevioConfigBundle.getLink("HELP_REQUEST_URL")
        return getHttpClient().sendPostRequestWithRequestBody(requestBody, url, true, SUBMIT_HELP_REQUEST_TIMEOUT_MILLIS)
    }

    /**
     * Starts email login by posting email, name and machine id. A reply with accessCode stores the
     * code in EmailLoginManager with status "unverified" and returns true. A reply without it
     * shows the timeout banner, and an exception shows its message; both return false.
     */
    fun emailLoginAuthenticate(emailId: String, name: String): Boolean {
        val url = IxnevioConfigBundle.getLink("EMAIL_LOGIN_AUTH_URL")
        val payload = JsonObject()
        payload.addProperty("email", emailId)
        payload.addProperty("name", name)
        payload.addProperty("machineId", InternetConnectionUtil.generateMacAddressForLocalHost())
        // The JSON is wrapped in an explicit UTF-8 body so it can be sent through
        // sendPostRequestWithRequestBody with the login timeout.
        val requestBody = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        try {
            val response = getHttpClient().sendPostRequestWithRequestBody(requestBody, url, true, SUBMIT_LOGIN_REQUEST_TIMEOUT_MILLIS)
            val responseJsonObj = response.parseResponseJson()
            if (responseJsonObj.has("accessCode")) {
                val accessCode = responseJsonObj.get("accessCode").asString
                EmailLoginManager.getInstance().verifyAndSetValues(accessCode, emailId, "unverified")
                return true
            } else {
                showErrorMessageToBannerPanel(
                    BannerInfo(null, IxnevioBundle.message("email_auth_timeout"), emptyList())
                )
                return false
            }
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
            showErrorMessageToBannerPanel(
                BannerInfo(null, e.message ?: IxnevioBundle.message("email_auth_exception"), emptyList())
            )
            return false
        }
    }

    /**
     * Polls with the access code. validateAndSaveToken sets the EmailLoginManager status, and
     * deleteAccessCode then runs on that new status. If the request or parsing throws, neither
     * step runs and the status stays as before.
     */
    fun emailLoginRefresh(accessCode: String) {
        val emailLoginRefreshPayload = JsonObject()
        emailLoginRefreshPayload.addProperty("accessCode", accessCode)
        emailLoginRefreshPayload.addProperty("machineId", InternetConnectionUtil.generateMacAddressForLocalHost())
        val requestBody = emailLoginRefreshPayload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val url = IxnevioConfigBundle.getLink("EMAIL_LOGIN_REFRESH_URL")
        try {
            val response = getHttpClient().sendPostRequestWithRequestBody(requestBody, url, true, SUBMIT_LOGIN_REQUEST_TIMEOUT_MILLIS)
            val responseJsonObj = response.parseResponseJson()
            validateAndSaveToken(responseJsonObj, TokenManager.getInstance())
            deleteAccessCode()
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    /**
     * Deletes the stored email-login record only when isSuccessfulLogin or isLogout is true. Any
     * other status keeps the record so a later refresh can send the same access code again.
     */
    private fun deleteAccessCode() {
        val emailLoginManager = EmailLoginManager.getInstance()
        if (emailLoginManager.isSuccessfulLogin() || emailLoginManager.isLogout()) {
            emailLoginManager.delete()
        }
    }

    /**
     * Maps the reply to a status. A missing logout counts as true and a missing verified counts as
     * false, so a reply lacking both gives "logout". For example, {"logout":false} gives
     * "unverified". With logout false and verified true, the token and certificate decide between
     * "success" and "logout" through validateAndSetToken.
     */
    private fun validateAndSaveToken(responseJsonObj: JsonObject, tokenManager: TokenManager) {
        val logout = getFlagValue(responseJsonObj, "logout", true)
        val verified = getFlagValue(responseJsonObj, "verified", false)
        val emailLoginManager = EmailLoginManager.getInstance()
        if (logout) {
            emailLoginManager.status = "logout"
        } else if (verified) {
            // A JSON null token or certificate sets "logout" without calling validateAndSetToken.
            if (!responseJsonObj.get("token").isJsonNull && !responseJsonObj.get("certificate").isJsonNull) {
                val newToken = responseJsonObj.get("token").asString
                val certificate = responseJsonObj.get("certificate").asString
                val validateAndSetToken = tokenManager.validateAndSetToken(newToken, certificate)
                if (validateAndSetToken) {
                    emailLoginManager.status = "success"
                } else {
                    emailLoginManager.status = "logout"
                }
            } else {
                emailLoginManager.status = "logout"
            }
        } else {
            emailLoginManager.status = "unverified"
        }
    }

    /**
     * Reads the flag with asBoolean when the key exists; a value that is not boolean-like throws
     * to the caller's catch.
     */
    private fun getFlagValue(responseJsonObj: JsonObject, flag: String, defaultVal: Boolean): Boolean {
        return if (responseJsonObj.has(flag)) responseJsonObj.get(flag).asBoolean else defaultVal
    }


    // Reuses the cached client until the IDE proxy settings change.
    private fun getHttpClient(): HttpClient {
        // The settings are rebuilt from HttpConfigurable and compared with the cached client's on
        // every call, so a proxy change applies from the next request onward.
        val httpConfigurable = HttpConfigurable.getInstance()
        val activeProxySettings = ProxySettingsFactory(httpConfigurable).build()
        if (this.client == null || this.client!!.proxySettings != activeProxySettings) {
            this.client = HttpClient(activeProxySettings)
        }
        return this.client!!
    }

    companion object {
        @JvmStatic
        fun getInstance(): HttpManager = httpManager

        private val httpManager: HttpManager = HttpManager()

    }
}
