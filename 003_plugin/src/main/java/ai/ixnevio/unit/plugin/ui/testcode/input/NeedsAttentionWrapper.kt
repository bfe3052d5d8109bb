/*
 * Decorates an input editor with a needs-attention warning icon when its reference parameter still
 * has unfilled values nested beneath it. Otherwise the editor is returned unchanged, so callers
 * can always use the result in place of the original component.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.ide.HelpTooltip
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JLabel

class NeedsAttentionWrapper {

    fun addNeedsAttentionIcon(
        component: JComponent,
        referenceInputParameter: InputParameter?,
        referenceValue: Value?
    ): JComponent {
        // Without a reference parameter there is nothing to check, so the editor is returned as
        // is.
        referenceInputParameter ?: run {
            return component
        }
        // Two cases count as nested: an internal parameter with no value yet, or a filled mock or
        // object value. A filled value of any other type never gets the icon.
        val isNeedMock = referenceInputParameter.type == InputParameterType.INTERNAL && referenceValue == null
        val isMockOrObject =
            referenceValue != null && referenceValue.isFilled && (referenceValue.ixnevioType == IxnevioType.MOCK || referenceValue.ixnevioType == IxnevioType.OBJECT)
        val isNestedValue = (isNeedMock || isMockOrObject)
        return if (referenceInputParameter.hasAnyUnfilledValue() && isNestedValue) {
            val warningIcon = JLabel(IxnevioIcons.needsAttention())
            val referencePanel = panel {
                row {
                    // The editor takes the resizable column, so it stretches while the icon keeps
                    // its natural size at the right.
                    cell(component).gap(RightGap.SMALL).align(AlignX.FILL).resizableColumn()
                    cell(warningIcon)
                }
            }
            HelpTooltip().setTitle(IxnevioBundle.message("needs_attention_help"))
                .setLocation(HelpTooltip.Alignment.CURSOR)
                .installOn(warningIcon)
            referencePanel
        } else {
            component
        }
    }
}
