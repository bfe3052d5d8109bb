/*
 * Java PSI helpers for the plugin UI. They find classes by name or by file, match constructors and
 * methods against signature strings or SignatureInfo values, and classify methods as equals,
 * hashCode, empty or simple accessors. The callback variants read PSI inside read actions, and two
 * of them wait for indexing to finish with runWhenSmart first. getSignatureFromMethod builds the
 * strings that getConstructorFromSignature compares, and getSignatureInfoFromPsiMethod builds the
 * values that getMethodFromSignatureInfo compares.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.parser.asm.util.SignatureUtil
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiTodoSearchHelper
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiTreeUtil
import org.slf4j.LoggerFactory

/**
 * The anonymous object's class lies in this file's package, so the logger is named after that
 * package.
 */
private val log = LoggerFactory.getLogger(object {}.javaClass.getPackage().name)!!

fun getPsiClass(project: Project, className: String): PsiClass? {
    return CatchError.callWithCatchTyped {
        JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project))
    }
}

/**
 * Returns false when the class, the method or the method body is missing. Abstract and interface
 * methods have no body. Only the first method with the given name is checked, so other overloads
 * are ignored.
 */
fun getMethodHasTodo(project :Project, className: String, methodName: String): Boolean {
    val psiClass =
        JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project)) ?: return false
    val method = psiClass.methods.firstOrNull { it.name == methodName } ?: return false
    val body = method.body ?: return false
    val bodyRange = body.textRange
    val items = PsiTodoSearchHelper.getInstance(project).findTodoItems(
        psiClass.containingFile, bodyRange.startOffset, bodyRange.endOffset
    )
    return items.isNotEmpty()
}

// Prefers the first public class of the file, otherwise the first one that is not private.
fun getDefaultPsiClassForVirtualFile(project: Project, virtualFile: VirtualFile): PsiClass? {
    return CatchError.callWithCatchTyped {
        val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return@callWithCatchTyped null
        if (file !is PsiJavaFile) return@callWithCatchTyped null
        // A class counts as public only when one of its modifier-list children has the exact text
        // "public".
        val mainClass =
            file.classes.firstOrNull { clazz -> clazz.modifierList!!.children.any { it.text == "public" } }
        mainClass ?: file.classes.firstOrNull { clazz -> clazz.modifierList!!.children.none { it.text == "private" } }
    }
}

/**
 * Constructors are matched by the short-type form of getSignatureFromMethod, which includes
 * parameter names and no return type. For example, "Point(x:int,y:int)" matches Point(int x, int
 * y). If nothing matches, the callback gets null and an empty list. The callback runs
 * synchronously inside the read action.
 */
fun getConstructorFromSignature(referenceClass: PsiClass, constructorSignature: String, callback:(constructor: PsiMethod?, psiParameters: List<ParameterInfo>)->Unit) {
    ApplicationManager.getApplication().runReadAction {
        CatchError.callWithCatch {
            val constructor =
                referenceClass.constructors.firstOrNull { constructor -> getSignatureFromMethod(constructor) == constructorSignature }
            val list =
                constructor?.parameterList?.parameters?.map { ParameterInfo(it.name, it.type.canonicalText) } ?: emptyList()
            callback.invoke(constructor, list)
        }
    }
}

fun getSignatureInfoFromMethod(project: Project, method: PsiMethod, callback: (signatureInfo: SignatureInfo)->Unit) {
    // Deferred until indexing ends. The callback then runs outside the read action.
    DumbService.getInstance(project).runWhenSmart {
        CatchError.callWithCatch {
            val signatureInfo = ApplicationManager.getApplication().runReadAction(Computable {
                getSignatureInfoFromPsiMethod(method)
            })
            callback.invoke(signatureInfo)
        }
    }
}

fun getMethodFromSignatureInfo(project: Project, psiClass: PsiClass, signatureInfo: SignatureInfo, callback: (method: PsiMethod)->Unit) {
    DumbService.getInstance(project).runWhenSmart {
        CatchError.callWithCatch {
            // All signatures are computed in one read action. The first method whose SignatureInfo
            // equals the given one wins, and the callback is skipped when none does.
            val signatureInfoGroupedByMethod = ApplicationManager.getApplication().runReadAction(Computable {
                psiClass.methods.map { ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod(it) to it }
            })
            val psiMethod =  signatureInfoGroupedByMethod.firstOrNull { it.first == signatureInfo }
            if (psiMethod != null) callback.invoke(psiMethod.second)
        }
    }
}

fun getSignatureInfoFromPsiMethod(method: PsiMethod): SignatureInfo {
    val methodName = method.name
    val asmMethodSignature = ClassUtil.getAsmMethodSignature(method)
    // An ASM descriptor normally ends with the return type, as in "(I)V". One ending in ")" lacks
    // it, which is logged but not rejected.
    if (asmMethodSignature != null && asmMethodSignature.contains("(") && asmMethodSignature.endsWith(")")) {
        log.error("It was passed a signature '$asmMethodSignature' without return of method '$methodName' ")
    }
    val parametersTypes = SignatureUtil.extractArgumentsTypes(null, asmMethodSignature, mapOf(), true)
    val argumentTypes = parametersTypes.argumentTypes
    // Only the name and argument types are kept, so the return type never takes part in matching.
    return SignatureInfo(methodName, argumentTypes)
}

/**
 * For foo(int n, String s) returning List<String>, this gives "foo(n:int,s:String) : List<String>"
 * with short types. With shortType false it gives "foo(n:int,s:java.lang.String) :
 * java.util.List<java.lang.String>".
 */
fun getSignatureFromMethod(method: PsiMethod, shortType: Boolean = true): String? {
    return CatchError.callWithCatchTyped {
        val name = method.name
        val parameters =
            method.parameterList.parameters.joinToString(",") { psiParameter -> psiParameter.name + ":" + if (shortType) psiParameter.type.presentableText else psiParameter.type.canonicalText }
        val returnType = method.returnTypeElement
        val shortReturnType =
            (if (shortType) returnType?.type?.presentableText else returnType?.type?.canonicalText) ?: "void"
        if (method.isConstructor) "$name($parameters)"
        else "$name($parameters) : $shortReturnType"
    }
}

fun isHashCodeMethod(method: PsiMethod): Boolean {
    return ApplicationManager.getApplication().runReadAction(Computable {
        method.name == "hashCode" && method.parameterList.isEmpty && !method.hasModifierProperty(PsiModifier.STATIC)
    })
}

fun isEqualsMethod(method: PsiMethod): Boolean {
    return ApplicationManager.getApplication().runReadAction(Computable {
        // Only the parameter count is checked, so equals(String) also qualifies.
        method.name == "equals" && method.parameterList.parameters.size == 1 && !method.hasModifierProperty(PsiModifier.STATIC)
    })
}

fun isEmptyMethod(method: PsiMethod): Boolean {
    return ApplicationManager.getApplication().runReadAction(Computable {
        val body = method.body
        // A method with no body, such as an abstract or native one, counts as empty.
        body?.isEmpty ?: true
    })
}

/**
 * Unlike the checks above, this one takes no read action of its own.
 */
fun isSimpleGetterAndSetter(method: PsiMethod): Boolean {
    return ((PropertyUtil.isSimpleGetter(method, false)
            || PropertyUtil.isSimpleSetter(method, false))
            && !method.hasModifierProperty(PsiModifier.STATIC))
}

/**
 * Retries once after indexing finishes if the first attempt hits an unready index. Any other
 * exception propagates from the first call.
 */
fun indexSafe(project: Project, call: () -> Unit) {
    try {
        call()
    } catch (e: IndexNotReadyException) {
        DumbService.getInstance(project).smartInvokeLater {
            call()
        }
    }
}

/**
 * Each !! throws when the event lacks a project or file, or when the file has no top-level class.
 * Only the first direct child class of the file is returned.
 */
fun getPsiClassForEvent(e: AnActionEvent): PsiClass {
    val project = e.getData(CommonDataKeys.PROJECT)!!
    val virtualfile = e.getData(CommonDataKeys.VIRTUAL_FILE)!!
    val psiFile = PsiManager.getInstance(project).findFile(virtualfile)
    return PsiTreeUtil.getChildOfType(psiFile, PsiClass::class.java)!!
}
