/*
 * Turns a Target into the sorted list of Java classes it covers, read from the IDE's PSI. A module
 * or package target scans the main module's non-test .java files, while a class or method target
 * resolves one class by qualified name. Every PSI and index access runs inside a read action, and
 * each path ends in sorted, which drops nulls and sets the order.
 */
package ai.ixnevio.unit.plugin.generator.target

import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiPackage
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScope.moduleScope
import org.slf4j.LoggerFactory

class TargetClassesExtractor {

    private val log = LoggerFactory.getLogger(this::class.java)

    fun getClassesBasedOnTarget(project: Project, target: Target): List<PsiClass> {

        val projectModules = ModulesUtil.getTestModuleForModule(project, target.module)

        // A TargetMethod resolves to its whole class, since targetMethod is not read here; any
        // other Target subtype gives an empty list.
        val classes: List<PsiClass?> = when(target) {
            is TargetModule -> getAllClassesInPackage(project, projectModules)
            is TargetPackage -> getAllClassesInPackage(project, projectModules, target.packageName)
            is TargetClass -> loadReferenceClass(project, target.targetClass)
            is TargetMethod -> loadReferenceClass(project, target.targetClass)
            else -> emptyList()
        }

        return sorted(classes)
    }

    /**
     * Searches all project scope, libraries included; an unresolved name yields a single null,
     * which sorted drops, leaving an empty result.
     */
    private fun loadReferenceClass(project: Project, target: String):List<PsiClass?> {
        // Load the reference class
        val referenceClass = ApplicationManager.getApplication().runReadAction(Computable<PsiClass?> {
            JavaPsiFacade.getInstance(project)
                .findClass(target, GlobalSearchScope.allScope(project))
        })

        return listOf(referenceClass)
    }

    /**
     * With packageName null there is no package filter, so every concrete class of the module's
     * non-test Java files is returned.
     */
    private fun getAllClassesInPackage(
        project: Project,
        projectModules: ModuleInfo,
        packageName: String? = null
    ): List<PsiClass?> {

        val mainModule = projectModules.mainModule

        val status = "Searching for java files in package $packageName of the module ${
            ModuleUtilCore.getModuleDirPath(mainModule)
        }"
        log.info(status)
        val fileIndex = ProjectRootManager.getInstance(project).fileIndex
        val files = ApplicationManager.getApplication().runReadAction(Computable<List<VirtualFile>> {
            FilenameIndex.getAllFilesByExt(project, JavaFileType.DEFAULT_EXTENSION, moduleScope(mainModule))
                .filter { !fileIndex.isInTestSourceContent(it) }
        })
        val packageReference = ApplicationManager.getApplication().runReadAction(Computable<PsiPackage?> {
            packageName?.let {
                JavaPsiFacade.getInstance(project).findPackage(it)
            }
        })

        // A named package that does not resolve ends the search with an empty list instead of
        // falling back to the whole module.
        if (packageName != null && packageReference == null) {
            return emptyList()
        }

        val allPackages = ApplicationManager.getApplication().runReadAction(Computable<List<String>> {
            getAllChildPackages(projectModules.mainModule, packageReference)
        })

        val classes: List<PsiClass?> = ApplicationManager.getApplication().runReadAction(Computable<List<PsiClass>> {
            // Keeps a file's default class only if its Java file's package is in allPackages, or
            // allPackages is empty, and it is neither an interface nor abstract; matching is
            // exact, so with [a.b, a.b.c] a class in a.bx is left out.
            files.mapNotNull { file ->
                getDefaultPsiClassForVirtualFile(project, file)?.takeIf { psiClass ->
                    (psiClass.containingFile as? PsiJavaFile)?.let { javaFile ->
                        (allPackages.isEmpty() || allPackages.contains(javaFile.packageName))
                    } ?: false
                }?.takeIf { !it.isInterface && !it.hasModifierProperty("abstract") }
            }
        })

        return classes
    }

    /**
     * Lists the package, then recursively each sub-package visible in the module scope, as
     * qualified names; a.b with child a.b.c gives [a.b, a.b.c], and null gives an empty list.
     */
    private fun getAllChildPackages(module: Module, packageReference: PsiPackage?): List<String> {
        if (packageReference == null) {
            return emptyList()
        }
        val allPackages = mutableListOf<String>()
        allPackages.add(packageReference.qualifiedName)

        val subPackages = packageReference.getSubPackages(moduleScope(module))
        val childPackages = subPackages.map { subPackage ->
            getAllChildPackages(module, subPackage)
        }

        return allPackages + childPackages.flatten()
    }

    /**
     * Orders by package name, then simple name, so com.a.Z comes before com.b.A.
     */
    private fun sorted(classes: List<PsiClass?>): List<PsiClass> = ApplicationManager.getApplication().runReadAction(Computable<List<PsiClass>> {
        classes.filterNotNull().sortedWith(
            compareBy(
                { (it.containingFile as PsiJavaFile).packageName },
                { it.name }
            )
        )
    })

}
