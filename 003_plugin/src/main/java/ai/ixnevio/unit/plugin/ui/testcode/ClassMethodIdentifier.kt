/*
 * Value pairing a test class name with a method signature, compared field by field.
 */
package ai.ixnevio.unit.plugin.ui.testcode

data class ClassMethodIdentifier(val testClassName: String, val methodSignature: String)
