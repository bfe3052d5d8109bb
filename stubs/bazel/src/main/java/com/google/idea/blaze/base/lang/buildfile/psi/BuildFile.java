// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.lang.buildfile.psi;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/** A BUILD (or BUILD.bazel) file. */
public final class BuildFile {
    private final File file;

    public BuildFile(File file) { this.file = file.getAbsoluteFile(); }

    public File getFile() { return file; }

    public VirtualFile getVirtualFile() { return LocalFileSystem.getInstance().findFileByIoFile(file); }
}
