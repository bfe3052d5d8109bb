// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

public abstract class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>(BulkFileListener.class, Topic.BroadcastDirection.TO_CHILDREN, true);
}
