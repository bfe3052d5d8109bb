/*
 * Lists the login providers a user can pick, with NOT_SELECTED for no choice.
 */
package ai.ixnevio.unit.plugin.enums

enum class LoginType {
    NOT_SELECTED,
    GITHUB,
    GITLAB,
    LINKEDIN,
    EMAIL;
}
