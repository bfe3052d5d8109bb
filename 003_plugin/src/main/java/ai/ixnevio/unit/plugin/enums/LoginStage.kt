/*
 * Lists the states a login flow can be in, including failure and cancellation.
 */
package ai.ixnevio.unit.plugin.enums

enum class LoginStage {
    NOT_DONE,
    SEND_REQUEST,
    USER_ACTION,
    REFRESH,
    SUCCESSFUL,
    FAILED,
    CANCELLED,
    EXIT
}
