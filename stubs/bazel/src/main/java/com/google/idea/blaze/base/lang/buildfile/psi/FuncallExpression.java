// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.lang.buildfile.psi;

import com.google.idea.blaze.base.model.primitives.Label;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.openapi.vfs.VirtualFile;
import standin.bazel.Workspace;

import java.io.File;

/** A rule call such as java_test(name = "...", srcs = [...]) in a BUILD file. */
public final class FuncallExpression implements PsiElement {
    private final Project project;
    private final File root;
    private final Workspace.Rule rule;

    public FuncallExpression(Project project, File root, Workspace.Rule rule) {
        this.project = project;
        this.root = root;
        this.rule = rule;
    }

    /** The label of the rule this call declares: //package:name. */
    public Label resolveBuildLabel() { return new Label(rule.label()); }

    @Override public Project getProject() { return project; }
    @Override public PsiElement getParent() { return getContainingFile(); }
    /**
     * Always empty here, unlike the plugin's parsed call, whose children include its callee name
     * and argument list.
     */
    @Override public PsiElement[] getChildren() { return new PsiElement[0]; }
    @Override public PsiFile getContainingFile() {
        VirtualFile vf = new BuildFile(rule.buildFile()).getVirtualFile();
        return vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    }
    @Override public TextRange getTextRange() { return new TextRange(rule.start(), rule.end()); }
    @Override public int getTextOffset() { return rule.start(); }
    @Override public String getText() { return rule.text(); }
    @Override public boolean isValid() { return Workspace.parse(root, rule.buildFile()).contains(rule); }
    @Override public boolean isPhysical() { return true; }
    @Override public String toString() { return "FuncallExpression:" + rule.kind() + "(" + rule.label() + ")"; }
}
