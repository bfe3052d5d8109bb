package ai.ixnevio.unit.plugin.ui.utils

/**
 * Value type pairing a parameter name with its type text, with data-class equality and copy.
 */
data class ParameterInfo(val name: String, val type: String)
