/*
 * Pairs named status conditions with numeric codes; currently one token error.
 */
package ai.ixnevio.unit.plugin.util

enum class StatusCodes(val statusCode: Int) {
    INVALID_TOKEN(10000)
}
