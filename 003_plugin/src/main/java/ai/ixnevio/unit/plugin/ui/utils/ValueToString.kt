/*
 * Renders an extracted Value as a short display string, choosing the form by its ixnevioType and,
 * for objects, by the kind of content. toString calls itself for collection, array, pair and
 * optional members, and through parametersToString for constructor and method arguments, so nested
 * values become nested text. With limitSize true, basic values are cut at 12 and every other
 * result at 25. Nested calls other than the optional one use the default limit.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.StringUtils
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.ArrayContent
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.MethodReturnContentFromNewInstance
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.core.extractor.input.value.content.OptionalContent
import ai.ixnevio.core.extractor.input.value.content.PairContent
import ai.ixnevio.core.extractor.input.value.content.StaticFieldReturnContent

class ValueToString {

    /**
     * Members sit in the companion, so callers use ValueToString.toString without creating an
     * instance.
     */
    companion object {
        /*
        show the value on the display,
         */
        fun toString(value: Value, limitSize: Boolean = true): String {
            // Class name used inside the mock, unknown and throws forms.
            val valueType = ClassUtil.extractClassName(value.valueType)
            val valueStr: String = when (value.ixnevioType) {
                IxnevioType.MOCK -> "mock($valueType)"
                IxnevioType.OBJECT -> {
                    val content = value.content
                    // Each object content kind gives a Java-like expression: with target name Foo,
                    // a constructor shows as new Foo(a:1), a method call as Foo.make(x:2) and a
                    // static field as Foo.BAR.
                    when (content) {
                        is NewInstanceContent -> {
                            val targetName = ClassUtil.extractClassName(content.target)
                            val parameters = content.parameters
                            "new $targetName(" + parametersToString(parameters) + ")"
                        }
                        is MethodReturnContentFromNewInstance -> {
                            val targetName = ClassUtil.extractClassName(content.target)
                            val method = content.method
                            val parameters = content.parameters
                            "$targetName.$method(" + parametersToString(parameters) + ")"
                        }
                        is StaticFieldReturnContent -> {
                            val targetName = ClassUtil.extractClassName(content.target)
                            val fieldName = content.fieldName
                            "$targetName.$fieldName"
                        }
                        else -> "not identified"
                    }
                }
                IxnevioType.UNKNOWN -> "unknown($valueType)"
                IxnevioType.EXCEPTION -> "throws($valueType)"
                IxnevioType.BASIC -> {
                    // String interpolation turns a null contentValue into the text null.
                    val content = "${value.contentValue}"
                    // Returns early, so basic values take the 12 limit and skip the final 25 one.
                    return if (limitSize) StringUtils.cut(content, 12) else content
                }
                IxnevioType.COLLECTION -> {
                    // A null content prints null rather than an empty collection.
                    val content = if (value.content != null) {
                        val collection = value.content as CollectionContent
                        // Elements use the default limitSize, so each one is cut even when the
                        // caller passed false; elements 1 and 2 give collection[1,2].
                        val elements = collection.values.joinToString(",") { toString(it) }
                        "collection[$elements]"
                    } else {
                        "null"
                    }
                    content
                }
                IxnevioType.ARRAY -> {
                    val content = if (value.content != null) {
                        val array = value.content as ArrayContent
                        // Joins array.values.values the same way as collection elements, giving
                        // array[...].
                        val elements = array.values.values.joinToString(",") { toString(it) }
                        "array[$elements]"
                    } else {
                        "null"
                    }
                    content
                }
                IxnevioType.VOID -> "void"
                IxnevioType.NULL -> "null"
                IxnevioType.PRIVATE_INNER_CLASS -> "private-inner-class"
                IxnevioType.ENUM -> {
                    val content = value.contentValue?.toString() ?: "null"
                    content
                }
                IxnevioType.PAIR -> {
                    val content = if (value.content != null) {
                        val pair = value.content as PairContent
                        val key = toString(pair.key)
                        // This local shadows the parameter value, so the template below uses the
                        // rendered pair value.
                        val value = toString(pair.value)
                        "$key:$value"
                    } else {
                        "null"
                    }
                    content
                }
                IxnevioType.OPTIONAL -> {
                    val content = if (value.content != null) {
                        val opt = value.content as OptionalContent
                        // Unlike the other nested calls, this one passes the caller's limitSize
                        // on, and the optional adds no wrapper text.
                        toString(opt.value, limitSize)
                    } else {
                        "null"
                    }
                    content
                }

                else -> "not identified"
            }
            // This final cut applies to every branch except BASIC, which has already returned.
            return if (limitSize) StringUtils.cut(valueStr, 25) else valueStr
        }

        /**
         * Renders arguments as name:value pairs joined by commas. An empty list gives an empty
         * string, so a constructor with no arguments shows as new Foo().
         */
        private fun parametersToString(parameters: List<ParameterExercised>): String {
            return parameters.joinToString(",") {
                val paramName = it.name
                val argValue = it.value
                val valueToStr = toString(argValue)
                "$paramName:$valueToStr"
            }
        }
    }
}
