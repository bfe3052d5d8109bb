/*
 * Text field that shows and edits one Value. The constructor decides whether the field is enabled,
 * its placeholder and its first text; a listener on the value then rewrites the text on the UI
 * thread when the value changes elsewhere. initListeners must be called once after construction:
 * losing focus or pressing Enter casts the text into the value's content, then notifies the value,
 * stackInputParameters and actions in that order. Each revalidate recomputes the border, so
 * changes of focus and outline show at once.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.RegularContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.components.JBTextField
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.BorderFactory

class SPValueTextField(
  referenceInputParameter: InputParameter?,
  val referenceValue: Value,
  val actions: Actions,
  val stackInputParameters: StackInputParameters,
  allowStatic: Boolean
) : JBTextField() {

  private val current: SPValueTextField = this
  /**
   * isEditable here is the inherited property read while the field is initialized, not the local
   * declared later in init.
   */
  private val defaultBorder = if (isEditable) BorderFactory.createEmptyBorder() else border

  init {

    val isBasicType = TypeUtil.isBasicType(referenceValue.valueType)
    val isStaticType = referenceInputParameter?.value?.ixnevioType == IxnevioType.STATIC
    // Editable only for basic types, and not when allowStatic is set and the parameter is STATIC;
    // for example, a basic STATIC value with allowStatic false is still editable.
    val isEditable =  (!allowStatic || !isStaticType) && isBasicType

    border = defaultBorder
    isEnabled = isEditable
    emptyText.text = if (isEditable) {
      IxnevioBundle.message("basic.value.placeholder")
    } else {
      IxnevioBundle.message("custom.value.placeholder")
    }

    // The !! holds because isStaticType is true only when referenceInputParameter is not null.
    text = if (allowStatic && isStaticType) {

      val returnValue = referenceInputParameter!!.methodExercised.returnValue
      loadStaticInputValue(returnValue)

    } else {
      loadInputValue(referenceValue)
    }

    referenceValue.addValueListener { value, _, _ ->

      if (TypeUtil.isBasicType(value.valueType)) {

        if (value.content != null && value.contentValue != null) {
          ApplicationManager.getApplication().invokeLater {
            text = value.content.toString()
          }
        }
      }

      if (value.ixnevioType == IxnevioType.EXCEPTION) {
        ApplicationManager.getApplication().invokeLater {
          text = "${IxnevioType.EXCEPTION.name} (${ClassUtil.extractClassName(value.valueType)})"
        }
      }

    }

  }

  /**
   * UNKNOWN, and BASIC without content, give empty text; an exception shows its class name; any
   * other type shows only its type name.
   */
  private fun loadInputValue(referenceValue: Value):String {
    return if (referenceValue.ixnevioType == IxnevioType.UNKNOWN) {
      ""
    } else if (referenceValue.ixnevioType == IxnevioType.BASIC) {
      if (referenceValue.content != null) referenceValue.contentValue.toString() else ""
    } else if (referenceValue.ixnevioType == IxnevioType.EXCEPTION) {
      "${IxnevioType.EXCEPTION.name} (${ClassUtil.extractClassName(referenceValue.valueType)})"
    } else {
      referenceValue.ixnevioType.name
    }
  }

  /**
   * A static parameter shows as MOCK unless its return value is still UNKNOWN.
   */
  private fun loadStaticInputValue(referenceValue: Value):String {
    return if (referenceValue.ixnevioType == IxnevioType.UNKNOWN) {
      ""
    } else {
      IxnevioType.MOCK.name
    }
  }

  fun initListeners() {

    addFocusListener(object : FocusAdapter() {
      override fun focusGained(e: FocusEvent?) {
        revalidate()
      }

      override fun focusLost(e: FocusEvent?) {
        castAndValidateText()
        revalidate()
      }
    })

    // Enter always makes the value BASIC and replaces its content, while focus loss keeps the
    // value's type.
    addActionListener {

      referenceValue.ixnevioType = IxnevioType.BASIC
      referenceValue.content = RegularContent.create(TypeUtil(stackInputParameters.classLoader).cast(text, referenceValue.valueType))

      referenceValue.valueUpdated()
      stackInputParameters.valueChanged(referenceValue)
      actions.revalidateCaller()
    }
  }

  private fun castAndValidateText() {

    val text = current.text
    if (text.isBlank()) {
      referenceValue.content = null
    } else {

      // If the cast gives null, the method returns before storing or notifying, so the old content
      // stays.
      val castedValue = TypeUtil(stackInputParameters.classLoader).cast(current.text, referenceValue.valueType) ?: return

      if (referenceValue.content != null) {
        (referenceValue.content as RegularContent).update(castedValue)
      } else {
        referenceValue.content = RegularContent.create(castedValue)
      }
    }

    referenceValue.valueUpdated()
    stackInputParameters.valueChanged(referenceValue)
    actions.revalidateCaller()

    revalidate()



  }


  override fun revalidate() {
    // revalidate may run from the superclass constructor before current is set
    if (current != null) {
      border = IxnevioBorder.getTextField(current, defaultBorder)
    }
    super.revalidate()
  }

}
