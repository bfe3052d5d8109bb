/*
 * Holds a method name and its parameter type names, printed as name(T1,T2).
 */
package ai.ixnevio.unit.plugin.ui.utils

data class SignatureInfo(val name: String, val parameterTypes: List<String>) {
    override fun toString(): String {
        return "$name(${parameterTypes.joinToString(",")})"
    }
}
