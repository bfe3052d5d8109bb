/*
 * Connects the plugin to the Bazel IntelliJ plugin in three ways: it starts a partial sync for one
 * file, it checks which known test libraries a Bazel main module's test folder can reach, and it
 * maps a file to the label of the rule that builds it. The dependency check runs in stages. It
 * needs the Bazel plugin enabled, then finds the BUILD package of the test folder. From that
 * package's targets it walks the synced target map breadth-first. The label lookup combines the
 * file's containing package with Bazel's source-to-target map.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.launcher.InitializationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModuleLibraries
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_HAMCREST_DEPENDENCY
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_JUNIT4_DEPENDENCY
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_JUNIT5_DEPENDENCY
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_MOCKITO_CORE_DEPENDENCY
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_MOCKITO_INLINE_DEPENDENCY
import ai.ixnevio.unit.plugin.util.Constants.Companion.BAZEL_PLUGIN_ID
import com.google.idea.blaze.base.ideinfo.TargetKey
import com.google.idea.blaze.base.lang.buildfile.psi.FuncallExpression
import com.google.idea.blaze.base.lang.buildfile.references.BuildReferenceManager
import com.google.idea.blaze.base.lang.buildfile.search.BlazePackage
import com.google.idea.blaze.base.model.BlazeProjectData
import com.google.idea.blaze.base.model.primitives.Label
import com.google.idea.blaze.base.model.primitives.WorkspacePath
import com.google.idea.blaze.base.model.primitives.WorkspaceRoot
import com.google.idea.blaze.base.sync.BlazeSyncManager
import com.google.idea.blaze.base.sync.data.BlazeProjectDataManager
import com.google.idea.blaze.base.targetmaps.SourceToTargetMap
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import java.io.File
import java.util.LinkedList

object BazelUtil {

    /**
     * Resolves the file to a single workspace path and asks Bazel to sync only that path, with no
     * explicit targets. If the file cannot be placed in the workspace, getWorkspacePath throws
     * first.
     */
    fun runPartialSyncOnFile(project: Project, file: VirtualFile) {

        val workspacePathSet = getWorkspacePath(project, file)
        val syncManager = BlazeSyncManager.getInstance(project)
        syncManager.partialSync(
            emptySet(),
            workspacePathSet,
            "Partial sync for Ixnevio AI"
        )
    }

    private fun getWorkspacePath(
        project: Project,
        file: VirtualFile
    ): Set<WorkspacePath> {
        val workspaceRoot = WorkspaceRoot.fromProject(project)
        // workspacePathForSafe yields null for a file it cannot map under the workspace root. That
        // null becomes an Exception carrying the localized bazel_workspace_not_found message.
        val workspacePath =
            workspaceRoot.workspacePathForSafe(File(file.path))
                ?: throw Exception(IxnevioBundle.message("bazel_workspace_not_found"))
        return setOf(workspacePath)
    }

    fun bazelProjectChecks(
        moduleLibraries: ModuleLibraries,
        project: Project,
        modulesInfo: ModuleInfo?,
        errors: InitializationErrors
    ) {
        // modulesInfo must be non-null here, since a null throws. A missing or disabled Bazel
        // plugin is recorded as an error, and the dependency scan below is then skipped.
        if (ModulesUtil.isBazelModule(modulesInfo!!.mainModule)) {
            if (!isBazelPluginInstalled()) {
                errors.add(InitializationError(IxnevioBundle.message("bazel_plugin_check_error"), null))
                return
            }
            // The returned set holds only the fixed dependency names from Constants that were
            // reached. It is empty when testFolder is null or no such library is found.
            val dependency = getDependenciesInTestFolderBuildFile(project, modulesInfo.testFolder)
            checkIfValidLibrariesPresentForBazel(moduleLibraries, dependency, errors)
        }
    }

    private fun isBazelPluginInstalled(): Boolean {
        // findId gives null for an unregistered id, so the result is true only when the plugin is
        // both present and enabled.
        val bazelDependencyPlugin =
            PluginManagerCore.getPlugin(PluginId.findId(BAZEL_PLUGIN_ID))
        return bazelDependencyPlugin != null && bazelDependencyPlugin.isEnabled
    }

    /**
     * A null testFolder returns an empty set. Otherwise testFolder must exist in the local file
     * system and the project must have synced Bazel data, or a !! throws NullPointerException.
     */
    private fun getDependenciesInTestFolderBuildFile(
        project: Project,
        testFolder: String?
    ): Set<String> {
        val result = hashSetOf<String>()
        testFolder ?: return result

        val vf = LocalFileSystem.getInstance().findFileByPath(testFolder)!!
        val buildFileParentName = getBuildFileParentName(project, vf)
        val blazeProjectData = BlazeProjectDataManager.getInstance(project).blazeProjectData!!
        val targetMap = blazeProjectData.targetMap.map().toMap()
        val queue = LinkedList<TargetKey>()
        val visited = hashSetOf<TargetKey>()
        // Seed targets are those whose key text contains the BUILD directory's name as a
        // substring. For example, a BUILD directory named tests seeds every key containing
        // "tests".
        val targetKeys = targetMap.filter { it.key.toString().contains(buildFileParentName!!) }
        targetKeys.forEach {
            queue.add(it.key)
        }

        // Breadth-first walk over the dependency graph, collecting the known test libraries
        while (queue.isNotEmpty()) {
            val target = queue.poll()
            target ?: continue
            val targetIdeInfo = targetMap[target] ?: continue
            // A target missing from the map, or one without a dependency list, ends its branch.
            // Because visited is checked before enqueueing, each dependency key is queued at most
            // once, so cycles cannot loop forever.
            targetIdeInfo.dependencies ?: continue
            for (dependency in targetIdeInfo.dependencies!!) {
                if (visited.contains(dependency.targetKey)) continue

                queue.add(dependency.targetKey)
                visited.add(dependency.targetKey)

                // Every dependency is queued, so a non-library target's own dependencies are still
                // searched. The fragments are checked in this order and only the first match is
                // recorded for each key.
                when {
                    dependency.targetKey.toString().contains(BAZEL_JUNIT5_DEPENDENCY) -> result.add(
                        BAZEL_JUNIT5_DEPENDENCY
                    )
                    dependency.targetKey.toString()
                        .contains(BAZEL_JUNIT4_DEPENDENCY) -> result.add(BAZEL_JUNIT4_DEPENDENCY)
                    dependency.targetKey.toString()
                        .contains(BAZEL_MOCKITO_CORE_DEPENDENCY) -> result.add(
                        BAZEL_MOCKITO_CORE_DEPENDENCY
                    )
                    dependency.targetKey.toString()
                        .contains(BAZEL_MOCKITO_INLINE_DEPENDENCY) -> result.add(
                        BAZEL_MOCKITO_INLINE_DEPENDENCY
                    )
                    dependency.targetKey.toString()
                        .contains(BAZEL_HAMCREST_DEPENDENCY) -> result.add(BAZEL_HAMCREST_DEPENDENCY)
                }
            }
        }

        return result
    }

    /**
     * Gives the name of the directory holding the BUILD file of the package that contains vf; for
     * example, app/core/BUILD gives "core". Returns null when PSI has no file or directory for vf.
     * The !! throws if vf lies in no Blaze package.
     */
    private fun getBuildFileParentName(project: Project, vf: VirtualFile): String? {
        val psiManager: PsiManager = PsiManager.getInstance(project)
        val item = (if (vf.isDirectory) psiManager.findDirectory(vf) else psiManager.findFile(vf))
            ?: return null
        val containingPackage = BlazePackage.getContainingPackage(item)!!
        return containingPackage.buildFile.virtualFile.parent.name
    }

    /**
     * Returns the label of the BUILD rule that Bazel lists as building vf within vf's containing
     * package. The result is null when vf has no PSI item or package, or when the resolved element
     * is not a function call.
     */
    fun getTargetStringForFile(project: Project, vf: VirtualFile): Label? {
        val psiManager: PsiManager = PsiManager.getInstance(project)
        val item = if (vf.isDirectory) psiManager.findDirectory(vf) else psiManager.findFile(vf)
        val parentPackage = item?.let { BlazePackage.getContainingPackage(it) } ?: return null
        val target = findBuildTarget(project, parentPackage, File(vf.path))
        return (target as? FuncallExpression)?.resolveBuildLabel()
    }

    /**
     * Takes the first label from the source-to-target map whose package equals the BUILD file's
     * workspace path, and ignores labels from other packages. Returns null when project data, the
     * BUILD file's parent or its workspace path is missing.
     */
    private fun findBuildTarget(project: Project, parentPackage: BlazePackage, file: File): PsiElement? {
        val registry: BuildReferenceManager = BuildReferenceManager.getInstance(project)
        val projectData: BlazeProjectData = BlazeProjectDataManager.getInstance(project).blazeProjectData ?: return null
        val parentFile = parentPackage.buildFile.file.parentFile ?: return null
        val packagePath = projectData.workspacePathResolver.getWorkspacePath(parentFile) ?: return null
        val label = SourceToTargetMap.getInstance(project).getTargetsToBuildForSourceFile(file)
            .find { label -> label.blazePackage() == packagePath }
        return registry.resolveLabel(label)
    }

}
