/*
 * Wraps a JWT string, decoding it once at construction with the auth0 library, and exposes its
 * user_id claim.
 */
package ai.ixnevio.unit.plugin.models

import com.auth0.jwt.JWT
import com.auth0.jwt.interfaces.DecodedJWT

class JsonWebToken(private val token: String) {

    private val jwt: DecodedJWT

    init {
        jwt = JWT.decode(token)
    }

    val userId: String?
        get() {
            val claim = jwt.getClaim("user_id")
            // An absent or JSON-null claim yields null.
            if (claim.isNull) {
                return null
            }
            return claim.asString()
        }
}
