/*
 * Renders a MethodCallInfo as one line of the form name(param:Type,...) : ReturnType. The raw and
 * generic type strings of each parameter, and of the return type, first pass through
 * changeInnerClassMark. They are then formatted by ClassUtil's short or full type formatter,
 * depending on shortType.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.parser.model.MethodCallInfo

object MethodCallInfoToString {

    fun getSignature(
        info: MethodCallInfo,
        shortType: Boolean
    ): String {
        // Parameters are joined with a comma and no space; a method with none gives empty
        // parentheses.
        val parameters = info.parameters.joinToString(",") { parameter ->
            val parameterType = if (shortType) ClassUtil.typeWithGenericsToString(
                ClassUtil.changeInnerClassMark(parameter.value.valueType),
                ClassUtil.changeInnerClassMark(parameter.value.genericValueType)
            )
            else
                ClassUtil.fullTypeWithGenericsToString(
                    ClassUtil.changeInnerClassMark(parameter.value.valueType),
                    ClassUtil.changeInnerClassMark(parameter.value.genericValueType)
                )
            parameter.name + ":" + parameterType
        }

        val returnType = if (shortType)
            ClassUtil.typeWithGenericsToString(
                ClassUtil.changeInnerClassMark(info.returnType),
                ClassUtil.changeInnerClassMark(info.genericReturnType)
            )
        else
            ClassUtil.fullTypeWithGenericsToString(
                ClassUtil.changeInnerClassMark(info.returnType),
                ClassUtil.changeInnerClassMark(info.genericReturnType)
            )

        // If the formatters yield int, String and void, a method foo(a, b) renders as
        // "foo(a:int,b:String) : void".
        return "${info.name}(${parameters}) : $returnType"
    }

}
