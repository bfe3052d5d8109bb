// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.task;

import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompilerMessageCategory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import standin.intellij.java.JavaBuild;
import standin.intellij.java.PerProject;

public abstract class ProjectTaskManager {
  public static ProjectTaskManager getInstance(Project project) {
    return PerProject.get(project, ProjectTaskManager.class, p -> new ProjectTaskManager() {
      @Override public ProjectTask createModulesBuildTask(Module[] modules, boolean isIncrementalBuild, boolean includeDependentModules,
                                                          boolean includeRuntimeDependencies, boolean includeTests) {
        // Only the project name and the test flag reach the task; the modules and the other flags
        // are ignored, whereas the platform builds just the modules passed in.
        return new ModulesBuildTask(p.getName(), includeTests);
      }

      @Override public Promise<Result> run(ProjectTask task) {
        AsyncPromise<Result> promise = new AsyncPromise<>();
        JavaBuild.submit(() -> {
          try {
            CompileContext c = JavaBuild.build(p, !(task instanceof ModulesBuildTask m) || m.includeTests);
            boolean errors = c.getMessageCount(CompilerMessageCategory.ERROR) > 0;
            promise.setResult(new Result() {
              // This stub never reports an abort, unlike the platform, which gives true when the
              // build was cancelled.
              @Override public boolean isAborted() { return false; }
              @Override public boolean hasErrors() { return errors; }
            });
          } catch (Throwable t) {
            promise.setError(t);
          }
        });
        return promise;
      }
    });
  }

  public abstract ProjectTask createModulesBuildTask(Module[] modules, boolean isIncrementalBuild, boolean includeDependentModules,
                                                     boolean includeRuntimeDependencies, boolean includeTests);

  /** Runs the task in the background (javac into the module's output folders). */
  public abstract Promise<Result> run(ProjectTask task);

  private static final class ModulesBuildTask implements ProjectTask {
    private final String name;
    private final boolean includeTests;
    ModulesBuildTask(String name, boolean includeTests) { this.name = name; this.includeTests = includeTests; }
    @Override public String getPresentableName() { return "Build " + name + (includeTests ? " (with tests)" : ""); }
  }

  public interface Result {
    boolean isAborted();

    boolean hasErrors();
  }
}
