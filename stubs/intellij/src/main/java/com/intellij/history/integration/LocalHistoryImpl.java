// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration;

import com.intellij.history.core.LocalHistoryFacade;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import java.util.List;

/** Records a snapshot of every file the VFS reports changed (from its first use on). */
public class LocalHistoryImpl {
  private static LocalHistoryImpl instance;
  private final LocalHistoryFacade facade = new LocalHistoryFacade();

  private LocalHistoryImpl() {
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override public void after(List<? extends VFileEvent> events) { for (VFileEvent e : events) facade.record(e.getFile()); }
    });
  }

  public static synchronized LocalHistoryImpl getInstanceImpl() {
    if (instance == null) instance = new LocalHistoryImpl();
    return instance;
  }

  public LocalHistoryFacade getFacade() { return facade; }
}
