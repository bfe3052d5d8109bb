/*
 * Wraps a value's input component in a one-row panel that, for most values, also shows a
 * more-actions popup button whose first entry clears the value. The clear entry updates
 * StackInputParameters: it cancels exceptions raised for the parameter, then resets or clears the
 * value. After that it queues the caller's clearAction with true. The panel's validators are
 * registered against the given parent Disposable, and FieldWrapper's mouse listener is attached
 * together with the popup button.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.ui.component.button.SPMoreActionsOnValueButton
import ai.ixnevio.unit.plugin.ui.component.button.action.ButtonAction
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class ClearValueWrapper : FieldWrapper() {
    fun addClearOption(
        parentDisposable: Disposable,
        component: JComponent,
        referenceInputParameter: InputParameter?,
        referenceValue: Value?,
        stackInputParameters: StackInputParameters,
        extraActions: List<ButtonAction>,
        clearAction: ((Boolean) -> Unit),
    ): JComponent {
        val isThis: Boolean =
            referenceValue != null && referenceValue.ixnevioType == IxnevioType.THIS
        val isFixedNotNull: Boolean =
            referenceValue != null && referenceValue.ixnevioType == IxnevioType.NOT_NULL && referenceValue.fixed
        val isPrivateInnerClass: Boolean =
            referenceValue != null && referenceValue.ixnevioType == IxnevioType.PRIVATE_INNER_CLASS

        // When true, the popup button is not added to the row, so values of type THIS, values of
        // type PRIVATE_INNER_CLASS and fixed NOT_NULL values show only their component.
        val shouldHaveClearButton = isThis || isFixedNotNull || isPrivateInnerClass
        // The button is built even when it is left out of the row, because the mouse listener
        // below receives it in every case.
        val morePopupButton: SPMoreActionsOnValueButton =
            createMoreActionsPopupButton(
                referenceInputParameter,
                referenceValue,
                stackInputParameters,
                extraActions,
                clearAction
            )
        val wrapperPanel =
            panel {
                row {
                    // The component fills the row's width and keeps a small gap before the popup
                    // button that may follow it.
                    cell(component)
                        .gap(RightGap.SMALL)
                        .align(AlignX.FILL)

                    if (!shouldHaveClearButton) {
                        cell(morePopupButton)
                    }
                }
            }
        // Validation of the panel is bound to parentDisposable, so the caller controls how long
        // the validators live.
        wrapperPanel.registerValidators(parentDisposable)
        addMouseListenerShowMoreButton(wrapperPanel, morePopupButton)
        return wrapperPanel;
    }

    /**
     * The clear action always comes first, followed by the caller's extraActions in their given
     * order.
     */
    private fun createMoreActionsPopupButton(
        referenceInputParameter: InputParameter?,
        referenceValue: Value?,
        stackInputParameters: StackInputParameters,
        extraActions: List<ButtonAction>,
        clearAction: ((Boolean) -> Unit),
    ): SPMoreActionsOnValueButton {
        val clearButtonAction: ButtonAction = object : ButtonAction(
            IxnevioBundle.message("clear"), true
        ) {
            override fun actionPerformed() {
                // Exceptions raised for this parameter are cancelled before its value is reset or
                // cleared.
                if (referenceInputParameter != null) {
                    stackInputParameters.cancelAnyRaisedExceptionForRelatedInputParameter(
                        referenceInputParameter
                    )
                }
                // With no parameter, only the value is reset. INTERNAL parameters are cleared with
                // the extra false argument, and every other type uses the two-argument call.
                if (referenceInputParameter == null) {
                    stackInputParameters.resetValue(referenceValue)
                } else if (referenceInputParameter.type != InputParameterType.INTERNAL) {
                    stackInputParameters.clearInputParameter(
                        referenceInputParameter,
                        referenceValue
                    )
                } else {
                    stackInputParameters.clearInputParameter(
                        referenceInputParameter,
                        referenceValue, false
                    )
                }
                // The caller's callback runs later through the application's invokeLater, after
                // the stack has been updated, and is wrapped in CatchError.callWithCatch.
                ApplicationManager.getApplication().invokeLater {
                    CatchError.callWithCatch {
                        clearAction.invoke(true)
                    }
                }
            }
        }
        // The list is copied into a mutable list, as the button constructor takes one.
        val extraButtonActions: MutableList<ButtonAction> =
            (listOf<ButtonAction>(clearButtonAction) + extraActions).toMutableList()
        return SPMoreActionsOnValueButton(referenceValue, extraButtonActions)
    }
}
