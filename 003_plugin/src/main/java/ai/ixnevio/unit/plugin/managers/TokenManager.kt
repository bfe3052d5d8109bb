/*
 * Holds one JWT and RSA public key pair for the plugin. The singleton loads both from files in the
 * auth directory when it is created and checks the token's RSA512 signature against the key.
 * validateAndSetToken only accepts a pair that verifies, then keeps it in memory and writes both
 * files; invalidateToken clears both and writes the empty values. isTokenValid returns a cached
 * flag that only init and those two methods set. Outside production, the isRunIdeForUITests system
 * property makes the token count as valid and supplies a fallback user id.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.models.JsonWebToken
import ai.ixnevio.unit.plugin.urls.PropertiesBundle
import ai.ixnevio.unit.plugin.util.getPublicKeyFilePath
import ai.ixnevio.unit.plugin.util.getIxnevioAuthDir
import ai.ixnevio.unit.plugin.util.getTokenFilePath
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.auth0.jwt.interfaces.DecodedJWT
import com.intellij.util.io.createDirectories
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Suppress("KDocUnresolvedReference", "KDocMissingDocumentation")
class TokenManager private constructor() {

    private val log: Logger = LoggerFactory.getLogger(TokenManager::class.java)
    var token: String = ""
        private set
    var publicKey: String = ""
        private set
    private var isValidToken: Boolean = false

    companion object {
        /**
         * Created when the class is initialized, so the file reads and the check in init run once,
         * on first use.
         */
        private val instance: TokenManager = TokenManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Order matters: validateToken needs both values loaded first, or validate sees empty strings
     * and returns false.
     */
    init {
        loadToken()
        loadPublicKey()
        validateToken()
    }

    /**
     * Also writes the empty values to disk, so the cleared state survives a restart.
     */
    fun invalidateToken() {
        token = ""
        publicKey = ""
        isValidToken = false
        saveToken()
        savePublicKey()
    }

    private fun validateToken(): Boolean {
        // A missing property is null and toBoolean gives false for it. The bypass therefore needs
        // a non-production environment and the property set to true.
        val isRunIdeForUITests =
            !PropertiesBundle.isProdEnv() && System.getProperty("isRunIdeForUITests").toBoolean()
        isValidToken = isRunIdeForUITests || validate(token, publicKey)
        return isValidToken
    }

    /**
     * Returns the cached flag without verifying again.
     */
    val isTokenValid get() = isValidToken

    /**
     * Returns null instead of throwing when JsonWebToken cannot be built from the stored token.
     */
    private fun getTokenObject() = try {
        JsonWebToken(token)
    } catch (e: Exception) {
        log.warn("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: Invalid Token.")
        null
    }

    /**
     * The fallback id is used only when the token gave no user id and the UI-test bypass is
     * active; otherwise the result can be null.
     */
    fun getUserId(): String? {
        var userId = getTokenObject()?.userId
        val isRunIdeForUITests =
            !PropertiesBundle.isProdEnv() && System.getProperty("isRunIdeForUITests").toBoolean()
        if (isRunIdeForUITests && userId == null)
            userId = "run-ide-for-ui-test"
        return userId
    }

    /**
     * A failed check leaves the token, key and flag as they were. On success the fields are set
     * before saving, so the files get the new values.
     */
    fun validateAndSetToken(token: String, publicKey: String): Boolean {
        return if (validate(token, publicKey)) {
            isValidToken = true
            this.token = token
            this.publicKey = publicKey
            saveToken()
            savePublicKey()
            true
        } else {
            false
        }
    }

    /**
     * An empty token or key returns false without decoding. Any throwable from decoding, key
     * parsing or verification is logged and yields false.
     */
    private fun validate(token: String, publicKey: String): Boolean {
        return if (token.isEmpty() || publicKey.isEmpty()) {
            false
        } else {
            try {
                val jwt: DecodedJWT = JWT.decode(token)
                // ignoreIssuedAt skips only the issued-at check; verify still applies the
                // library's other claim checks.
                val verifier = JWT.require(Algorithm.RSA512(getRSAPublicKey(publicKey))).ignoreIssuedAt()
                    .build()
                verifier.verify(jwt)
                true
            } catch (e: Throwable) {
                log.warn("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
                false
            }
        }
    }

    /**
     * Strips the PEM header, footer and line breaks, then decodes the rest as an X.509 key body. A
     * malformed key throws, and validate catches it.
     */
    private fun getRSAPublicKey(publicKey: String): RSAPublicKey {
        val decoder: Base64.Decoder = Base64.getUrlDecoder()
        val strippedKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\n", "")
            .replace("\r", "")
        val decodedKey = decoder.decode(strippedKey.toByteArray())
        val keyFactory = KeyFactory.getInstance("RSA")

        return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey)) as RSAPublicKey
    }

    /**
     * Creates the auth directory and file if they are missing, then overwrites the file with the
     * current token. Failures are only logged, so the file can differ from memory.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun saveToken() {
        try {
            val tokenLocationPath = Paths.get(getIxnevioAuthDir())
            tokenLocationPath.createDirectories()
            val tokenFilePath: Path = Paths.get(getTokenFilePath())
            if (!Files.exists(tokenFilePath)) Files.createFile(tokenFilePath)
            Files.writeString(tokenFilePath, token)
        }
        catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadToken() {
        try {
            val tokenFilePath: Path = Paths.get(getTokenFilePath())
            if (Files.exists(tokenFilePath)) token = Files.readString(tokenFilePath)
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun savePublicKey() {
        try {
            val publicKeyLocationPath = Paths.get(getIxnevioAuthDir())
            publicKeyLocationPath.createDirectories()
            val publicKeyFilePath: Path = Paths.get(getPublicKeyFilePath())
            if (!Files.exists(publicKeyFilePath)) Files.createFile(publicKeyFilePath)
            Files.writeString(publicKeyFilePath, publicKey)
        }
        catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadPublicKey() {
        try {
            val publicKeyFilePath: Path = Paths.get(getPublicKeyFilePath())
            if (Files.exists(publicKeyFilePath)) publicKey = Files.readString(publicKeyFilePath)
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

}
