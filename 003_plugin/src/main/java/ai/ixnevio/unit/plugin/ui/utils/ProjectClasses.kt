package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.ClassUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch


/**
 * Finds the project's classes (and its libraries') by name, under a read action, and hands the
 * result to a callback.
 */
class ProjectClasses(private val project: Project) {

    /**
     * A null name (nothing selected) reaches the callback as a null class.
     */
    fun getClass(className: String?, callback: (PsiClass?) -> Unit) {
        callback(ApplicationManager.getApplication().runReadAction(Computable { className?.let { findClass(it) } }))
    }

    /**
     * One list per ClassInfo, in the same order: the target class itself, then every class that
     * inherits from it (interfaces only when asked, library classes only with includeAll).
     */
    fun getAllClassesInheritsFrom(classInfos: List<ClassInfo>, callback: (List<List<String>>) -> Unit) {
        callback(ApplicationManager.getApplication().runReadAction(Computable { classInfos.map { inheritors(it) } }))
    }

    private fun inheritors(classInfo: ClassInfo): List<String> {
        val baseClass = findClass(classInfo.targetClass) ?: return listOf(classInfo.targetClass)
        if (!classInfo.includeChildren) return listOf(classInfo.targetClass)
        val scope = if (classInfo.includeAll) GlobalSearchScope.everythingScope(project) else GlobalSearchScope.projectScope(project)
        val children = ClassInheritorsSearch.search(ClassInheritorsSearch.SearchParameters(baseClass, scope, true, true, false) { true })
            .allowParallelProcessing()
            .filter { classInfo.includeInterfaces || !it.isInterface }
            .mapNotNull { it.qualifiedName }
        return listOf(classInfo.targetClass) + children
    }

    private fun findClass(className: String): PsiClass? = JavaPsiFacade.getInstance(project)
        .findClass(ClassUtil.changeInnerClassMark(className), GlobalSearchScope.everythingScope(project))
}
