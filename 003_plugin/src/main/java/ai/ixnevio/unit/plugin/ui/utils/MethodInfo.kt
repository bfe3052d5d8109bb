package ai.ixnevio.unit.plugin.ui.utils

/**
 * Immutable holder of a method's signature, name and parameter names, each kept as one string.
 */
class MethodInfo(
    val signature: String,
    val methodName: String,
    val parameterNames: String
)
