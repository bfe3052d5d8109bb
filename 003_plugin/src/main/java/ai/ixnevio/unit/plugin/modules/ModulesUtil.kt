/*
 * Works out which module should hold generated tests for a source file or module, and builds
 * runtime classpath URLs for a module. For a Blaze-aware module with synced project data, those
 * URLs also include Bazel class jars. getTestModuleForFile and getTestModuleForModule both look up
 * a test module, check whether the main module is Gradle or Maven aware, and pass the results to
 * createModulesInfo, which picks one of three outcomes. getLibrariesUrlsToBazelModule starts from
 * the plain module classpath and drops entries under the Blaze bin directory. It then walks the
 * dependency graph of the file's target and adds back the class jars that exist on disk.
 */
package ai.ixnevio.unit.plugin.modules

import ai.ixnevio.unit.plugin.util.BazelUtil
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils
import com.google.idea.blaze.base.ideinfo.ArtifactLocation
import com.google.idea.blaze.base.ideinfo.TargetIdeInfo
import com.google.idea.blaze.base.model.BlazeProjectData
import com.google.idea.blaze.base.model.primitives.Label
import com.google.idea.blaze.base.sync.data.BlazeProjectDataManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.net.URL
import java.util.LinkedList

object ModulesUtil {

    /**
     * A module is kept only when suitableSourceFolders returns at least one folder for it.
     */
    fun getSourceModules(project: Project): List<Module> {
        val allModules = ModuleManager.getInstance(project).modules
        return allModules.filter { IxnevioCreateTestUtils.suitableSourceFolders(it).isNotEmpty() }
    }

    fun getTestModuleForFile(project: Project, file: VirtualFile): ModuleInfo? {
        // A file that belongs to no module yields null instead of a ModuleInfo.
        val module = ModuleUtil.findModuleForFile(file, project) ?: return null
        val mainModule = module
        val testModule = IxnevioCreateTestUtils.findModuleForTests(project, mainModule)
        val isGradleOrMavenProject = isGradleModule(mainModule) || isMavenModule(mainModule)
        return createModulesInfo(project, mainModule, testModule, isGradleOrMavenProject, file)
    }

    fun getTestModuleForModule(project: Project, module: Module): ModuleInfo {
        val testModule = IxnevioCreateTestUtils.findModuleForTests(project, module)
        val isGradleOrMavenProject = isGradleModule(module) || isMavenModule(module)
        return createModulesInfo(project, module, testModule, isGradleOrMavenProject)
    }

    fun getLibrariesURLsToModule(module: Module): List<URL> {
        val urls: MutableList<URL> = mutableListOf()

        // recursively() also takes entries from dependent modules, and runtimeOnly() limits them
        // to runtime scope. Each path becomes a file URL.
        OrderEnumerator.orderEntries(module).recursively().runtimeOnly().pathsList.pathList
            .forEach { path ->
                val url = File(FileUtil.toSystemIndependentName(path)).toURI().toURL()
                urls.add(url)
            }

        return urls
    }

    fun getLibrariesUrlsToBazelModule(module: Module, project: Project, virtualFile: VirtualFile): List<URL> {
        val urls = getLibrariesURLsToModule(module).toMutableList()
        val projectData = BlazeProjectDataManager.getInstance(project).blazeProjectData

        // The Bazel steps run only when the module is Blaze-aware and synced data exists.
        // Otherwise the plain classpath is returned unchanged.
        if (isBazelModule(module) && projectData != null) {
            // The target lookup for the file runs inside a read action.
            val currentTarget: Label? = ApplicationManager.getApplication()
                .runReadAction(Computable { BazelUtil.getTargetStringForFile(project, virtualFile) })
            // Entries under the bin directory are removed here, so the bin jars added below come
            // only from the current target's dependency closure.
            urls.removeIf { File(it.toURI()).absolutePath.startsWith(projectData.blazeInfo.blazeBinDirectory.absolutePath) }
            // Takes the first target whose label equals the file's label. A null label or no match
            // leaves this null, and no jars are added.
            val currentTargetInfo = projectData.targetMap?.map()?.filter { it.key.label == currentTarget }?.values?.firstOrNull()

            val targets: LinkedList<TargetIdeInfo?> = LinkedList()
            targets.push(currentTargetInfo)

            if (currentTargetInfo != null) {
                val classJars: MutableSet<ArtifactLocation?> = mutableSetOf()
                // classJars is a set, so a jar reached through several dependency paths is added
                // only once.
                updateClassJarsForBlaze(classJars, targets, projectData)

                classJars.forEach {
                    if (it != null) {
                        // Relative artifact paths are resolved against the bin directory. Jars
                        // that are not on disk fail the exists check and are skipped.
                        val jar = File(
                            projectData.blazeInfo.blazeBinDirectory.absolutePath + File.separator + it.relativePath
                        )

                        if (jar.exists()) {
                            urls.add(jar.toURI().toURL())
                        }
                    }
                }
            }
        }

        return urls
    }

    /**
     * poll takes from the head and add appends to the tail, so targets are visited breadth-first.
     * Example: if A depends on B and C, and B depends on C, the visit order is A, B, C, C. Nothing
     * records visited targets, so a shared dependency is processed again.
     */
    private fun updateClassJarsForBlaze(
        classJars: MutableSet<ArtifactLocation?>,
        targets: LinkedList<TargetIdeInfo?>,
        projectData: BlazeProjectData
    ) {
        while (targets.isNotEmpty()) {
            val target = targets.poll()

            if (target?.dependencies != null) {
                for (dependency in target.dependencies) {
                    val dependencyInfo = projectData.targetMap.get(dependency.targetKey)
                    if (dependencyInfo != null) {
                        targets.add(dependencyInfo)
                    }
                }
            }

            if (target?.javaIdeInfo?.jars != null) {
                for (libraryArtifact in target.javaIdeInfo.jars) {
                    classJars.add(libraryArtifact.classJar)
                }
            }
        }
    }

    private fun isMavenModule(module: Module) = ExternalSystemApiUtil.isExternalSystemAwareModule(
        ProjectSystemId("Maven"),
        module
    )

    private fun isGradleModule(module: Module) = ExternalSystemApiUtil.isExternalSystemAwareModule(
        ProjectSystemId("GRADLE"),
        module
    )

    fun isBazelModule(module: Module) = ExternalSystemApiUtil.isExternalSystemAwareModule(
        ProjectSystemId("Blaze"),
        module
    )

    private fun createModulesInfo(
        project: Project,
        mainModule: Module,
        testModule: Module?,
        isGradleOrMavenProject: Boolean,
        file: VirtualFile? = null
    ): ModuleInfo = if (testModule != null) {
        // When a test module exists, the folder is guessed from the file if one is given, and from
        // the test module alone otherwise.
        val testFolder = if (file != null)
            IxnevioCreateTestUtils.guessBestTestFolderForFile(project, testModule, file)
        else
            IxnevioCreateTestUtils.guessBestTestFolderForTestModule(testModule)
        ModuleInfo(mainModule, testModule, testFolder, true)
    } else if (isGradleOrMavenProject) {
        // A Gradle or Maven module without a test module gets no test module and no folder, and
        // the flag is false.
        ModuleInfo(mainModule, null, null, false)
    } else {
        // In any other case the main module doubles as the test module, and its first computed
        // root becomes the folder, or null if there are no roots.
        val testFolder = IxnevioCreateTestUtils.computeRoots(mainModule).map { it.path }.firstOrNull()
        ModuleInfo(mainModule, mainModule, testFolder, true)
    }
}
