// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.vfs;

import standin.intellij.files.Vfs;

public class VfsUtil extends VfsUtilCore {
  public static String urlToPath(String url) { return VfsUtilCore.urlToPath(url); }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile[] files) {
    Vfs.refresh(async, recursive, reloadChildren, files);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile file) {
    Vfs.refresh(async, recursive, reloadChildren, new VirtualFile[]{file});
  }
}
