// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.externalSystem.model;

public class ProjectSystemId {
  private final String id;

  public ProjectSystemId(String id) { this.id = id; }

  public String getId() { return id; }

  @Override public boolean equals(Object o) { return o instanceof ProjectSystemId && ((ProjectSystemId) o).id.equals(id); }

  @Override public int hashCode() { return id.hashCode(); }

  @Override public String toString() { return id; }
}
