/*
 * Wraps a caller-supplied input component in a one-row panel next to a more-actions popup button
 * tied to the field's value. createActions turns the option flags into ButtonActions, each
 * forwarding to a callback on options.actions, then appends options.extraActions. addExtraOptions
 * gives that list to the button, lays out both cells, and registers the inherited mouse listener
 * for the button only when the list is non-empty.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.component.button.SPMoreActionsOnValueButton
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

class ValueInputFieldOptions : FieldWrapper() {

    fun addExtraOptions(options: ExtraOptions): JComponent {
        val referenceValue = options.value
        val actions = createActions(options)
        val component = options.component
        val morePopupButton = SPMoreActionsOnValueButton(referenceValue, actions)

        // With stretch, the input takes a resizable column that fills horizontally, with a small
        // gap before the right-aligned button; without it, both cells keep their natural size.
        val wrapperPanel = if (options.stretch) {
            panel {
                row {
                    cell(component)
                        .resizableColumn()
                        .gap(RightGap.SMALL)
                        .align(AlignX.FILL)

                    cell(morePopupButton)
                        .align(AlignX.RIGHT)
                }.resizableRow()
            }
        } else {
            panel {
                row {
                    cell(component)
                    cell(morePopupButton)
                }.resizableRow()
            }
        }

        // The button is placed in the panel either way; when there are no actions, only the
        // inherited mouse listener is skipped.
        val shouldExistsMoreButton = actions.isNotEmpty()
        if (shouldExistsMoreButton) {
            addMouseListenerShowMoreButton(wrapperPanel, morePopupButton)
        }
        return wrapperPanel
    }

    private fun createActions(options: ExtraOptions): List<ButtonAction> {
        val commonActions = options.actions

        val actions = mutableListOf<ButtonAction>()

        // Built-in actions are added in a fixed order: any-parameter, not-null, raise-exception,
        // then null.
        if (options.isParameter) {
            val message = IxnevioBundle.message("any_parameter")
            actions.add(object : ButtonAction(message) {
                override fun actionPerformed() {
                    commonActions.doAnyAction()
                }
            })
        }

        if (options.isVerification) {
            val message = IxnevioBundle.message("not_null_value")
            actions.add(object : ButtonAction(message) {
                override fun actionPerformed() {
                    commonActions.doNotNullAction()
                }
            })
        }
        if (options.allowRaiseException) {
            val message = IxnevioBundle.message("raise_exception")
            actions.add(object : ButtonAction(message) {
                override fun actionPerformed() {
                    commonActions.doExceptionAction()
                }
            })
        }

        // The null option depends only on the value's type, not on any flag in options.
        if (TypeUtil.isBasicObjectType(options.value.valueType)) {
            val message = IxnevioBundle.message("null_value")
            actions.add(object : ButtonAction(message) {
                override fun actionPerformed() {
                    commonActions.doNullAction()
                }
            })
        }

        // Extra actions follow the built-in ones in a new list.
        return actions + options.extraActions
    }
}
