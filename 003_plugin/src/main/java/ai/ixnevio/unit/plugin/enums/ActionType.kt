package ai.ixnevio.unit.plugin.enums

/**
 * Enum class to store the action-type
 */
enum class ActionType {
    LAUNCH_UI,
    GENERATE_TESTS
}
