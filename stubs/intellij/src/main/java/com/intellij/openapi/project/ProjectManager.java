// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.project;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> open = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() { return INSTANCE; }

  public Project[] getOpenProjects() { return open.toArray(new Project[0]); }

  /** Opens (or returns the already open) project of a folder. */
  public synchronized Project loadAndOpenProject(String path) {
    File dir = new File(path).getAbsoluteFile();
    for (Project p : open) if (new File(p.getBasePath()).equals(dir)) return p;
    Project p = new Project(dir);
    open.add(p);
    return p;
  }

  void closed(Project p) { open.remove(p); }
}
