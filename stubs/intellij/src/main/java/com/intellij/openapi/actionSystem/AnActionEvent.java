// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext dataContext;
  private final String place;
  private final Presentation presentation;

  private AnActionEvent(DataContext dataContext, String place, Presentation presentation) {
    this.dataContext = dataContext; this.place = place; this.presentation = presentation;
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, place, presentation != null ? presentation : new Presentation());
  }

  public <T> T getData(DataKey<T> key) { return dataContext.getData(key); }

  public Project getProject() { return getData(CommonDataKeys.PROJECT); }

  public Presentation getPresentation() { return presentation; }

  public DataContext getDataContext() { return dataContext; }

  public String getPlace() { return place; }
}
