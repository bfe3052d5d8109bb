// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.lang.buildfile.search;

import com.google.idea.blaze.base.lang.buildfile.psi.BuildFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;
import standin.bazel.Workspace;

import java.io.File;

/** A Bazel package: a workspace folder holding a BUILD file, with everything below it up to the next one. */
public final class BlazePackage {
    private final BuildFile buildFile;

    public BlazePackage(BuildFile buildFile) { this.buildFile = buildFile; }

    public BuildFile getBuildFile() { return buildFile; }

    /** The package of the nearest folder (the element's own, or above it) that holds a BUILD file; null outside. */
    public static @Nullable BlazePackage getContainingPackage(@Nullable PsiElement element) {
        if (element == null) return null;
        File root = Workspace.root(element.getProject());
        PsiFile file = element instanceof PsiFile f ? f : element instanceof PsiDirectory ? null : element.getContainingFile();
        VirtualFile vf = element instanceof PsiDirectory d ? d.getVirtualFile()
            : file == null || file.getVirtualFile() == null ? null : file.getVirtualFile().getParent();
        if (root == null || vf == null) return null;
        for (File dir = new File(vf.getPath()).getAbsoluteFile(); dir != null && Workspace.relative(root, dir) != null; dir = dir.getParentFile()) {
            File build = Workspace.buildFileIn(dir);
            if (build != null) return new BlazePackage(new BuildFile(build));
        }
        return null;
    }
}
