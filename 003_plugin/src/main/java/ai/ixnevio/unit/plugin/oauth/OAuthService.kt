/*
 * Runs one browser-based OAuth login at a time and settles it from the callback that reaches the
 * IDE's built-in server. login opens the sign-in page and returns a future held in currentRequest.
 * The response handler then passes the query parameters to handleServerResponse, which completes
 * that future with the authorization code or an exception. The future removes itself from
 * currentRequest once completed, so a later login starts fresh. Subclasses supply only name, which
 * chooses both the provider path on the sign-in server and the local callback path.
 */
package ai.ixnevio.unit.plugin.oauth

import ai.ixnevio.common.http.InternetConnectionUtil
import ai.ixnevio.core.common.exception.IxnevioBackendException
import ai.ixnevio.core.common.exception.IxnevioException
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.urls.IxnevioConfigBundle
import com.intellij.ide.BrowserUtil
import com.intellij.util.Urls
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.ide.BuiltInServerManager

/**
 * Service for handling OAuth authentication.
 * It sends a request to the IDE to open the browser and authenticate the user.
 * It waits for a local server to get the authentication callback.
 */
abstract class OAuthService {
  /**
   * Holds the login future still waiting for a callback; null means no login is pending.
   */
  private val currentRequest = AtomicReference<CompletableFuture<String?>?>()

  fun login(): CompletableFuture<String?> {
    val result: CompletableFuture<String?> = CompletableFuture()
    // compareAndExchange returns the previous value. It is null if this call installed result;
    // otherwise it is the already pending future, which is returned instead while the browser
    // still opens again.
    val pending = currentRequest.compareAndExchange(null, result)
    if (pending == null) {
      // Clearing happens on success or failure, and only for the future this call installed.
      result.whenComplete { _, _ -> currentRequest.set(null) }
    }
    val oAuthUrl = Urls.newFromEncoded(getOAuthUrlForIxnevioServer())
    BrowserUtil.browse(oAuthUrl.toExternalForm())
    return pending ?: result
  }

  val loginFuture: CompletableFuture<String?>? get() {
    return currentRequest.get()
  }

  /**
   * Returns false when no login is pending or no code arrived. It returns true only if
   * complete(code) settled the future first. For example, {code=["abc"]} yields "abc" and true,
   * while {errorCode=["E1"], errorMessage=["denied"]} fails the future with
   * IxnevioBackendException("E1", "denied") and returns false.
   */
  fun handleServerResponse(parameters: Map<String, List<String?>>): Boolean {
    val result = currentRequest.get()
    if (result == null) {
      return false
    }
    val code: String? = getAuthorizationCode(parameters)
    val errorCode: String? = getErrorCode(parameters)
    // Without an errorMessage parameter, the bundle's generic runtime error text is used.
    val errorMessage = getErrorMessage(parameters)?: IxnevioBundle.message("unexpected_runtime_error")
    if (code == null) {
      if (errorCode != null) {
        result.completeExceptionally(IxnevioBackendException(errorCode, errorMessage))
      } else {
        result.completeExceptionally(IxnevioException(errorMessage))
      }
      return false
    }
    return result.complete(code)
  }

  private fun getAuthorizationCode(parameters: Map<String, List<String?>>): String? {
    // Only the first value of a repeated parameter is used; a missing key or an empty list gives
    // null.
    return parameters["code"]?.firstOrNull()
  }

  private fun getErrorCode(parameters: Map<String, List<String?>>): String? {
    return parameters["errorCode"]?.firstOrNull()
  }

  private fun getErrorMessage(parameters: Map<String, List<String?>>): String? {
    return parameters["errorMessage"]?.firstOrNull()
  }

  private fun getCertificate(parameters: Map<String, List<String?>>): String? {
    return parameters["certificate"]?.firstOrNull()
  }

  abstract val name: String
  private fun getPort(): Int {
    // This is the port of the built-in server on which RestService endpoints such as
    // OAuthResponseHandler listen.
    return BuiltInServerManager.getInstance().port
  }
  /**
   * Concatenates the server link, name, the decoded callback link, the port, "/api/oauth/", name
   * again, and a machineId derived from the local host's MAC address. The "/api/oauth/<name>" part
   * matches the handler's service name "oauth/<name>".
   */
  private fun getOAuthUrlForIxnevioServer(): String {
    val oAuthUrlBuilder = java.lang.StringBuilder()
    val url = IxnevioConfigBundle.getLink("OAUTH_IXNEVIO_SERVER")
    // The stored callback link is URL-decoded with the platform default charset before it is
    // appended.
    val callbackUrl = URLDecoder.decode(IxnevioConfigBundle.getLink("CALLBACK_URL"), Charset.defaultCharset())
    oAuthUrlBuilder.append(url)
      .append(name)
      .append(callbackUrl)
      .append(getPort())
      .append("/").append("api").append("/oauth/")
      .append(name)
      .append("?machineId=")
      .append(InternetConnectionUtil.generateMacAddressForLocalHost())
    return oAuthUrlBuilder.toString()
  }
}
