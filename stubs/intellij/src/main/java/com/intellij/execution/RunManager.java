// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.intellij.java.PerProject;

/** The project's run configurations (kept in memory; at most 5 temporary ones, the oldest dropped first). */
public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return PerProject.get(project, RunManager.class, p -> new RunManager() {
      private final List<RunnerAndConfigurationSettings> all = new CopyOnWriteArrayList<>();
      @Override public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
        if (all.contains(settings)) return;
        all.add(settings);
        List<RunnerAndConfigurationSettings> temp = all.stream().filter(RunnerAndConfigurationSettings::isTemporary).toList();
        if (temp.size() > 5) all.remove(temp.get(0));
      }
    });
  }

  public abstract void addConfiguration(RunnerAndConfigurationSettings settings);
}
