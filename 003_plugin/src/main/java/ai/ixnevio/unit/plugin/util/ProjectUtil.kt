/*
 * Waits out IntelliJ's dumb (indexing) mode and starts builds, reporting each outcome only through
 * success and error lambdas. Bazel modules use a partial sync on the file, and the callbacks are
 * parked on a shared singleton until the sync reports back. Other modules build the main module
 * first. If that build fails, they compile just the given file and count only errors tied to that
 * file. Most callbacks are posted with invokeLater and wrapped in CatchError.callWithCatch.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.unit.plugin.bazel.IxnevioBazelSyncCallbacks
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.helper.createBuildTask
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.compiler.CompilerManager
import com.intellij.openapi.compiler.CompilerMessageCategory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ProjectTaskManager
import org.jetbrains.concurrency.Promise

/**
 * Polls every 100 ms and blocks the calling thread until dumb mode ends; there is no timeout, so
 * it waits as long as indexing lasts.
 */
fun holdProcessingIfIntellijIsIndexing(project: Project) {
    while (ActionUtil.isDumbMode(project)) {
        Thread.sleep(100)
    }
}

/**
 * If indexing restarts while call runs and it throws IndexNotReadyException, the function waits
 * again and retries recursively, so call may run several times and the first attempt that
 * completes supplies the result.
 */
fun <T> callWhenIntellijStopProcessing(project: Project, call: () -> T) : T {
    holdProcessingIfIntellijIsIndexing(project)
    return try {
        call()
    } catch (e: IndexNotReadyException) {
        callWhenIntellijStopProcessing(project, call)
    }
}

/**
 * Single-module shortcut that wraps the module in a one-element list for the overload below.
 */
fun buildModule(project: Project, module: Module, success: () -> Unit, error: (() -> Unit)? = null) {
    buildModule(project, listOf(module), success, error)
}

/**
 * A result with errors or an aborted build counts as failure. Either callback is posted to the UI
 * thread and wrapped in CatchError. When error is null, failures produce no callback at all.
 */
fun buildModule(project: Project, module: List<Module>, success: () -> Unit, error: (() -> Unit)? = null) {
   val promise = ProjectTaskManager.getInstance(project).run(createBuildTask(project, module,false))
    promise.onSuccess { result  ->
        ApplicationManager.getApplication().invokeLater {
            CatchError.callWithCatch {
                if (result.hasErrors() || result.isAborted) {
                    error?.invoke()
                } else {
                    success()
                }
            }
        }
    }.onError {
        // A rejected promise is dropped silently unless an error handler was given.
        if (error != null) {
            ApplicationManager.getApplication().invokeLater {
                CatchError.callWithCatch {
                    error()
                }
            }
        }
    }
}

/**
 * The main module alone decides the path: Bazel partial sync on the file, or a full build with a
 * per-file compile fallback.
 */
fun buildModuleAndFile(project: Project, modulesInfo: ModuleInfo, virtualFile: VirtualFile, success: () -> Unit, error: (() -> Unit)? = null) {

    if (ModulesUtil.isBazelModule(modulesInfo.mainModule)) {
        buildBazelFile(project, virtualFile, success, error)
    } else {
        buildNonBazelModule(project, modulesInfo, virtualFile, success, error)
    }
}


/**
 * Returns the raw promise, so each caller decides how hasErrors and isAborted are treated.
 */
fun buildProject(project: Project, modulesInfo: ModuleInfo): Promise<ProjectTaskManager.Result> {
    return ProjectTaskManager.getInstance(project).run(createBuildTask(project, modulesInfo.mainModule))
}

/**
 * The callbacks are set on the singleton before the sync starts, so that the sync can report
 * through them; a second call before the first finishes overwrites the first caller's callbacks.
 */
private fun buildBazelFile(project: Project, virtualFile: VirtualFile, success: () -> Unit, error: (() -> Unit)? = null) {
    val bazelSyncCallbacks = IxnevioBazelSyncCallbacks.getInstance()
    bazelSyncCallbacks.successCallback = success
    bazelSyncCallbacks.errorCallback = error
    BazelUtil.runPartialSyncOnFile(project, virtualFile)
}

private fun buildNonBazelModule(project: Project, modulesInfo: ModuleInfo, virtualFile: VirtualFile, success: () -> Unit, error: (() -> Unit)? = null) {
    buildProject(project, modulesInfo).apply {
        onSuccess {result ->
            if (result.hasErrors() || result.isAborted) {
                if (error != null) {
                    // The project build failed; compile only this file to see whether the errors concern it
                    ApplicationManager.getApplication().invokeLater {
                        compileFile(project, virtualFile, success, error)
                    }
                }
            } else {
                // Unlike the failure paths, success runs directly on the promise's callback
                // thread, not through invokeLater.
                CatchError.callWithCatch {
                    success()
                }
            }
        }.onError {
            if (error != null) {
                ApplicationManager.getApplication().invokeLater {
                    CatchError.callWithCatch {
                        error()
                    }
                }
            }
        }
    }
}

private fun compileFile(project: Project, virtualFile: VirtualFile, success: () -> Unit, error: () -> Unit) {
    val instance = CompilerManager.getInstance(project)
    // Succeeds when the compile is not aborted and there are no errors or all errors point at other
    // files; error messages with no file are ignored. Example: compiling B.kt while only A.kt fails
    // calls success.
    instance.compile(arrayOf(virtualFile)) { aborted, errorCount, warningCount, context ->
        val messages = context.getMessages(CompilerMessageCategory.ERROR)
        if (aborted) {
            error()
        } else if (messages.isEmpty()) {
            success()
        } else {
            val virtualFilesWithErrors = messages.mapNotNull { it.virtualFile }.toSet()
            if (virtualFilesWithErrors.contains(virtualFile)) {
                error()
            } else {
                success()
            }
        }
    }
}

// Strips a trailing Bazel workspace directory from the project base path
fun getProjectBasePath(project: Project): String {
    val bazelWorkspace = "/.ijwb"
    // Throws if the project has no base path; for example, "/work/app/.ijwb" becomes "/work/app".
    var path = project.basePath!!
    if (path.endsWith(bazelWorkspace)) {
        path = path.removeSuffix(bazelWorkspace)
    }
    return path
}
