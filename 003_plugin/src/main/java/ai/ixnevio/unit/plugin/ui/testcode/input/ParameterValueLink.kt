/*
 * Builds a small Swing panel holding one label that describes how a test input value is supplied,
 * such as a mock, stub, collection, input stream, thrown exception or null. ParameterValueLink
 * works out a display type from the reference value: it unwraps optionals to their generic
 * argument and shows a value-less INTERNAL parameter as a mock. From that type it picks a label
 * text, tooltip and icon. Some types get a plain label; the rest get a link whose click sends the
 * parameter, value and parent value to one Actions callback. The panel rebuilds itself each time
 * the reference value reports a change.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.StringUtils
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.ArrayContent
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.InputStreamContent
import ai.ixnevio.core.extractor.input.value.content.OptionalContent
import ai.ixnevio.core.extractor.input.value.content.StaticFieldReturnContent
import ai.ixnevio.core.extractor.input.value.content.StringBuilderContent
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.listener.StackInputParameters
import ai.ixnevio.unit.plugin.ui.utils.ValueToString

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel

import io.ktor.util.reflect.instanceOf

import java.awt.FlowLayout

import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Panel that shows the link for one input parameter or value; parentValue is never read here and
 * is only passed on to the Actions callbacks.
 */
class ParameterValueLink(
    private val referenceInputParameter: InputParameter?,
    private val referenceValue: Value?,
    private val parentValue: Value?,
    private val stackInputParameters: StackInputParameters,
    private val actions: Actions
) : JPanel() {

    init {
        this.layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        // The listener ignores its arguments and rebuilds the whole panel on every change, so the
        // label always matches the value's current state.
        referenceValue?.addValueListener { _, _, _ -> populateLinkPanelToReferenceValue() }
        populateLinkPanelToReferenceValue()
    }

    private fun populateLinkPanelToReferenceValue() {
        // Clearing first makes each rebuild replace the old link instead of adding a second one;
        // revalidate and repaint make Swing lay out and draw the new child.
        this.removeAll()
        this.add(createNavigableLink())
        this.revalidate()
        this.repaint()
    }

    /**
     * Derives the displayed type and value, maps them to label text, tooltip and icon, then builds
     * either a plain label or a clickable link.
     */
    private fun createNavigableLink(): DialogPanel {
        // For an Optional the label describes the wrapped value: the type is resolved from the
        // generic argument through the stack's class loader, and the value is the one held by
        // OptionalContent.
        val isOptional = referenceValue != null && referenceValue.ixnevioType == IxnevioType.OPTIONAL
        // An INTERNAL parameter with no value at all is shown as a mocked internal method.
        val isInternal =
            referenceValue == null && referenceInputParameter?.type == InputParameterType.INTERNAL
        val currentIxnevioType: IxnevioType
        val currentValue: Value?
        if (isOptional) {
            currentIxnevioType = IxnevioType.getIxnevioType(
                stackInputParameters.classLoader,
                referenceValue!!.genericValueType
            )
            currentValue = (referenceValue.content as OptionalContent).value
        } else if (isInternal) {
            currentIxnevioType = IxnevioType.MOCK
            currentValue = referenceValue
        } else {
            currentIxnevioType = referenceValue!!.ixnevioType
            currentValue = referenceValue
        }

        // The short form goes into label text, while the fully qualified form with generics is
        // used as the tooltip in most branches.
        val type: String? = referenceValue?.let { ClassUtil.typeToString(referenceValue.valueType, referenceValue.genericValueType) }
        val fullType: String? = referenceValue?.let { ClassUtil.fullTypeWithGenericsToString(referenceValue.valueType, referenceValue.genericValueType) }

        // Values of these types get a plain, non-clickable label, so THIS is shown as the target
        // object but offers no action.
        val notNavigableLinks = listOf(
            IxnevioType.NULL,
            IxnevioType.NOT_NULL,
            IxnevioType.REAL,
            IxnevioType.THIS,
            IxnevioType.PRIVATE_INNER_CLASS
        )
        // Only affects mock wording: a STATIC parameter is described as a mocked class rather than
        // a mocked object.
        val isStatic = referenceInputParameter?.type == InputParameterType.STATIC
        // This check runs before any ixnevio type check, so a value read from a static field is
        // always labelled as a static value, whatever its type.
        val isStaticValue = referenceValue?.content?.instanceOf(StaticFieldReturnContent::class) ?: false

        // Branches are checked in order and the first match wins, so a static-field value or an
        // internal method is labelled before the derived type is looked at.
        val (linkName, description, icon) = when {
            isStaticValue -> {
                Triple(
                    IxnevioBundle.message("static_value") + " (" + ValueToString.toString(
                        currentValue!!,
                        true
                    ) + ")",
                    ValueToString.toString(currentValue, false),
                    IxnevioIcons.staticHover()
                )
            }

            isInternal -> {
                Triple(
                    IxnevioBundle.message("mock_method"),
                    "Internal method",
                    IxnevioIcons.mockHover()
                )
            }

            // For example, a STATIC parameter of type List<String> gets the mock_class text
            // followed by (List<String>), with the full generic type as tooltip.
            currentIxnevioType == IxnevioType.MOCK -> Triple(
                if (isStatic)
                    IxnevioBundle.message("mock_class") + "(" + type + ")"
                else
                    IxnevioBundle.message("mock_object") + "(" + type + ")",
                fullType,
                IxnevioIcons.mockHover()
            )

            currentIxnevioType == IxnevioType.OBJECT -> Triple(
                IxnevioBundle.message("stub_object") + " (" + ValueToString.toString(
                    currentValue!!,
                    true
                ) + ")",
                ValueToString.toString(currentValue, false),
                IxnevioIcons.objecttHover()
            )

            // For example, a collection value with three elements yields the type followed by [3]
            // inside the parentheses.
            currentIxnevioType == IxnevioType.COLLECTION -> Triple(
                IxnevioBundle.message("new_collection") + " (" + type + extractSize(currentValue!!) + ")",
                fullType,
                IxnevioIcons.objecttHover()
            )

            // The array mark is removed from the type so that only the element count in brackets
            // follows it; the count comes from extractSize.
            currentIxnevioType == IxnevioType.ARRAY -> Triple(
                (IxnevioBundle.message("new_collection"))
                        + " (" + ClassUtil.removeArrayMark(type) + extractSize(currentValue!!) + ")",
                fullType,
                IxnevioIcons.objecttHover()
            )

            currentIxnevioType == IxnevioType.INPUT_STREAM -> {
                // Only a plain java.io.InputStream is shown as a stream backed by content; other
                // stream types are shown as mocks. The tooltip text int[] is what the click
                // handler later checks to choose between the two actions.
                if ("java.io.InputStream" == fullType) {
                    Triple(
                        IxnevioBundle.message("new_input_stream") + " (int[" + extractSize(
                            currentValue!!
                        ) + "])",
                        "int[]",
                        IxnevioIcons.objecttHover()
                    )
                } else {
                    Triple(
                        IxnevioBundle.message("mock_object") + "(" + type + ")",
                        fullType,
                        IxnevioIcons.mockHover()
                    )
                }
            }

            // The label is built from the exception's class name, and StringUtils.cut is applied
            // to it with a limit of 40.
            currentIxnevioType == IxnevioType.EXCEPTION -> Triple(
                StringUtils.cut(
                    IxnevioBundle.message("throws_exception")
                            + " (" + ClassUtil.extractClassName((currentValue!!).valueType) + ")", 40
                ),
                fullType,
                IxnevioIcons.exceptionHover()
            )

            currentIxnevioType == IxnevioType.THIS -> Triple(
                IxnevioBundle.message("target_object"),
                fullType,
                IxnevioIcons.target()
            )

            // The text inside StringBuilder(...) is the comma-joined text form of the builder's
            // initial values.
            currentIxnevioType == IxnevioType.STRING_BUILDER -> Triple(
                IxnevioBundle.message("stub_object") + " (StringBuilder(" + extractStringBuilderString(
                    currentValue
                ) + "))",
                fullType,
                IxnevioIcons.objecttHover()
            )

            // The NULL, NOT_NULL, PRIVATE_INNER_CLASS, ANY and REAL branches have no tooltip,
            // because description is null.
            currentIxnevioType == IxnevioType.NULL -> Triple(
                IxnevioBundle.message("null_value"),
                null,
                IxnevioIcons.nulll()
            )

            currentIxnevioType == IxnevioType.NOT_NULL -> Triple(
                IxnevioBundle.message("not_null_value"),
                null,
                IxnevioIcons.notNull()
            )

            currentIxnevioType == IxnevioType.PRIVATE_INNER_CLASS -> Triple(
                IxnevioBundle.message("private_inner_class_value"),
                null,
                IxnevioIcons.notNull()
            )

            currentIxnevioType == IxnevioType.ANY -> Triple(
                IxnevioBundle.message("any_parameter"),
                null,
                IxnevioIcons.nulll()
            )

            currentIxnevioType == IxnevioType.REAL -> Triple(
                IxnevioBundle.message("real_class"),
                null,
                IxnevioIcons.real()
            )

            else -> Triple("", null, IxnevioIcons.nulll())
        }

        // The same derived type chooses both the label text and whether a click action is
        // attached.
        return if (notNavigableLinks.contains(currentIxnevioType))
            createNotNavigableLink(linkName, description, icon)
        else
            createNavigableLink(linkName, description, icon, currentIxnevioType)
    }

    /**
     * Returns an empty string when the value is null or its content is not StringBuilderContent.
     * Initial values with null content are skipped before joining.
     */
    private fun extractStringBuilderString(currentValue: Value?): String {
        if (currentValue != null) {
            if (currentValue.content is StringBuilderContent) {
                return (currentValue.content as StringBuilderContent).initValues
                    .filter { iv -> iv.contentValue != null }
                    .map { iv -> iv.toTextFormat() }
                    .joinToString(",")
            }
        }
        return ""
    }

    /**
     * Builds a one-row Kotlin UI DSL panel whose link calls the Actions method matching
     * ixnevioType; any type without a matching branch gets a link that does nothing.
     */
    private fun createNavigableLink(
        linkName: String,
        description: String?,
        icon: Icon,
        ixnevioType: IxnevioType
    ): DialogPanel {
        return panel {
            row {
                val labelLink = link(linkName) {
                    when (ixnevioType) {
                        // STATIC can only arrive here when the value's own ixnevio type is STATIC,
                        // because the non-optional, non-internal path passes that type through
                        // unchanged.
                        IxnevioType.MOCK, IxnevioType.STATIC -> actions.mockValueSelected(
                            referenceInputParameter,
                            referenceValue,
                            parentValue
                        )

                        IxnevioType.EXCEPTION -> actions.raiseExceptionSelected(
                            referenceInputParameter,
                            referenceValue!!,
                            parentValue
                        )

                        // Stub-like values read from a static field go to the static-value action,
                        // and every other object or builder goes to the stub action.
                        IxnevioType.OBJECT, IxnevioType.STRING_BUILDER -> {
                            val isStaticValue =
                                referenceValue?.content?.instanceOf(StaticFieldReturnContent::class) ?: false
                            if (isStaticValue) {
                                actions.staticValueSelected(
                                    referenceInputParameter,
                                    referenceValue!!,
                                    parentValue
                                )
                            } else {
                                actions.stubValueSelected(
                                    referenceInputParameter,
                                    referenceValue!!,
                                    parentValue
                                )
                            }
                        }

                        IxnevioType.COLLECTION, IxnevioType.ARRAY -> actions.collectionValueSelected(
                            referenceInputParameter,
                            referenceValue!!,
                            parentValue
                        )

                        IxnevioType.INPUT_STREAM -> {
                            // Matches the int[] tooltip set in the INPUT_STREAM label branch, so a
                            // plain InputStream opens the stream editor and any other stream type
                            // opens the mock editor.
                            if ("int[]" == description) {
                                actions.inputStreamValueSelected(
                                    referenceInputParameter,
                                    referenceValue!!,
                                    parentValue
                                )
                            } else {
                                actions.mockValueSelected(
                                    referenceInputParameter,
                                    referenceValue,
                                    parentValue
                                )
                            }
                        }

                        else -> {
                        }
                    }
                }.component
                // The icon and tooltip are set on the link component itself, so they show on the
                // clickable text.
                labelLink.icon = icon
                labelLink.toolTipText = description
                // Adds an exception icon after the link when another current parameter that shares
                // this value has an exercised method returning an exception.
                if (relatedToException()) {
                    icon(IxnevioIcons.exceptionHover())
                }
            }
        }
    }

    private fun createNotNavigableLink(
        linkName: String,
        description: String?,
        icon: Icon
    ): DialogPanel {
        return panel {
            row {
                val labelLink: JLabel = label(linkName).component
                labelLink.icon = icon
                labelLink.toolTipText = description
            }
        }
    }

    /**
     * Returns true only when this parameter and value both exist, the value is not itself an
     * EXCEPTION, and a current stack parameter with the same value uuid has an exercised method
     * whose return value is an EXCEPTION. For example, a mocked value shared by two parameters,
     * one of whose methods throws, gets the marker.
     */
    private fun relatedToException(): Boolean {
        if (referenceInputParameter != null && referenceValue != null) {
            val valueIsNotException = referenceValue.ixnevioType !== IxnevioType.EXCEPTION
            // A parameter with no value matches nothing, so the result is then false.
            val allRelatedInputParameter =
                if (referenceInputParameter.value != null) stackInputParameters.getCurrentParameters()
                    .filter { ip -> ip.value != null && ip.value.uuid == referenceInputParameter.value.uuid }
                    .toList() else listOf<InputParameter>()

            if (valueIsNotException && allRelatedInputParameter.isNotEmpty()) {
                val exceptionValues = allRelatedInputParameter
                    .filter { ip ->
                        ip.methodExercised != null
                                && ip.methodExercised.returnValue != null
                                && ip.methodExercised.returnValue.ixnevioType === IxnevioType.EXCEPTION
                    }
                    .toList()
                return exceptionValues.isNotEmpty()
            }
        }
        return false
    }

    /**
     * Collections and arrays give a bracketed count such as [3], and an array's count is its map's
     * entry count. An input stream gives a bare number because its caller already writes int[ and
     * ], so five entries show as int[5]. Any other content gives an empty string.
     */
    private fun extractSize(referenceValue: Value) =
        if (referenceValue.content is CollectionContent) "[" + (referenceValue.contentValue as List<*>).size + "]"
        else if (referenceValue.content is ArrayContent) "[" + (referenceValue.contentValue as Map<*, *>).size + "]"
        else if (referenceValue.content is InputStreamContent) "" + (referenceValue.contentValue as List<*>).size
        else ""
}
