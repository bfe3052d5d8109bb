/*
 * Builds a rule that parses a JBTextField's text as the numeric type named by value.getValueType()
 * and returns the matching bundle message when parsing fails.
 */
package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.IxnevioBundle
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

fun numericValidator(value: Value): (JComponent)->List<String>{
    return {
        // The cast throws ClassCastException if the rule is attached to any other component.
        val text = (it as JBTextField).text
        val s = when {
            // ANY-typed values skip every numeric check.
            value.getIxnevioType() == IxnevioType.ANY -> null
            // Branches run in order and stop at the first match; the toXOrNull parsers reject
            // out-of-range or non-integral text, e.g. "300" fails the byte check and "1e3" fails
            // the int check.
            TypeUtil.isInt(value.getValueType()) && text.toIntOrNull() == null -> IxnevioBundle.message("integer.validation.message")
            TypeUtil.isByte(value.getValueType()) && text.toByteOrNull() == null -> IxnevioBundle.message("byte.validation.message")
            TypeUtil.isShort(value.getValueType()) && text.toShortOrNull() == null -> IxnevioBundle.message("short.validation.message")
            TypeUtil.isLong(value.getValueType()) && text.toLongOrNull() == null -> IxnevioBundle.message("long.validation.message")
            TypeUtil.isFloat(value.getValueType()) && text.toFloatOrNull() == null -> IxnevioBundle.message("float.validation.message")
            TypeUtil.isDouble(value.getValueType()) && text.toDoubleOrNull() == null -> IxnevioBundle.message("double.validation.message")
            else -> null
        }
        // A type matching none of the TypeUtil checks yields an empty list.
        listOfNotNull(s)
    }
}
