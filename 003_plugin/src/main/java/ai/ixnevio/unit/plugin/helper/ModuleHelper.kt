package ai.ixnevio.unit.plugin.helper

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskManager

/**
 * this will build the module and all dependent module from the graph
 *
 * @return module build task
 */
fun createBuildTask(
    project: Project,
    module: Module,
    partial: Boolean = true
): ProjectTask {
    // Same as the list overload with a single module.
    return createBuildTask(project, listOf(module), partial)
}

/**
 * this will build the modules and all dependent modules from the graph
 *
 * @return module build task
 */
fun createBuildTask(
    project: Project,
    modules: List<Module>,
    partial: Boolean = true
): ProjectTask {
    val taskManager = ProjectTaskManager.getInstance(project)
    // Builds dependent modules, runtime dependencies and test sources too; partial selects an
    // incremental build.
    val includeDependentModules = true
    val includeRuntimeDependencies = true
    val includeTests = true
    return taskManager.createModulesBuildTask(
        modules.toTypedArray(),
        partial,
        includeDependentModules,
        includeRuntimeDependencies,
        includeTests
    )
}
