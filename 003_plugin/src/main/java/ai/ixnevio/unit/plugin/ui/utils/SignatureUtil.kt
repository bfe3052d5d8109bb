/*
 * Resolves method signatures between two forms: it matches a SignatureInfo against the methods of
 * a parsed ClassModel, and renders a PSI method as text. Matching compares names first and
 * parameter types by position. Rendering runs inside a read action so the PSI tree can be read.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.parser.model.MethodWithPaths
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiMethod

object SignatureUtil {
    /**
     * Returns the first method with the same name, the same parameter count and equal parameter
     * types in the same order, or null if none matches. A name mismatch rejects a method before
     * its parameters are examined.
     */
    fun getMethodModelFromSignatureInfo(signature: SignatureInfo, model: ClassModel): MethodWithPaths? {
        return model.methods.firstOrNull { method ->
            if (method.info.name != signature.name) false
            else {
                // Only the left part of the pair from ClassUtil.extractClassAndGeneric is
                // compared, so the generic part is ignored.
                val parameterTypes = method.info.parameters.map { parameter -> ClassUtil.extractClassAndGeneric(parameter.value.valueType).left }
                parameterTypes.size == signature.parameterTypes.size && parameterTypes.withIndex().all { (index, parameterType) ->
                    parameterType == signature.parameterTypes[index]

                }
            }
        }
    }

    fun generateSignatureFromPsiMethod(psiMethod: PsiMethod): String {
        // PSI may only be read under a read action, so the whole text is built inside one.
        return ApplicationManager.getApplication().runReadAction<String>(Computable {
            val signature = StringBuilder()

            // Get the method name
            signature.append(psiMethod.name)

            // Get the parameter types
            signature.append("(")
            for (parameter in psiMethod.parameterList.parameters) {
                val parameterType = parameter.type
                // Canonical text gives fully qualified names, with a comma after each parameter.
                signature.append(parameterType.canonicalText).append(",")
            }
            // Drops the comma left after the last parameter.
            signature.removeSuffix(",").let { // Remove trailing comma
                signature.clear()
                signature.append(it)
            }

            signature.append(")")

            // Get the return type if not a constructor
            val methodReturnType = psiMethod.returnType
            // A constructor has a null return type, so no " : R" part is added for it.
            if(methodReturnType!= null) {
                signature.append(" : ").append(methodReturnType.canonicalText)
            }
            signature.toString()
        })
    }
}
