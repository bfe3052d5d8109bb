// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.MessageBus;
import java.io.File;
import standin.intellij.host.Services;

/** A project is a folder; its bus is a child of the application bus. */
public class Project implements Disposable {
  private final File dir;
  private final MessageBus bus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
  private final Services services = new Services(this);
  private volatile boolean disposed;

  Project(File dir) { this.dir = dir.getAbsoluteFile(); }

  public String getBasePath() { return dir.getPath().replace(File.separatorChar, '/'); }

  public String getName() { return dir.getName(); }

  public boolean isDisposed() { return disposed; }

  public boolean isOpen() { return !disposed; }

  public MessageBus getMessageBus() { return bus; }

  public <T> T getService(Class<T> serviceClass) { return services.get(serviceClass); }

  @Override public void dispose() {
    disposed = true;
    ProjectManager.getInstance().closed(this);
    bus.dispose();
  }

  @Override public String toString() { return "Project(" + getName() + ")"; }
}
