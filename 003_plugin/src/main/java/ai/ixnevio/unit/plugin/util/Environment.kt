package ai.ixnevio.unit.plugin.util

/**
 * Enum representing the environment in which the application is running.
 */
enum class Environment(val value: String) {
    /**
     * Development environment.
     */
    DEV("dev"),

    /**
     * Quality assurance environment.
     */
    QA("qa"),

    /**
     * Production environment.
     */
    PROD("prod"),

    /**
     * Local environment.
     */
    LOCAL("local")
}
