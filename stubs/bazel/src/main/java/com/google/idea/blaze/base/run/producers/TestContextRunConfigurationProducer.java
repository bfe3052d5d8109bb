// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run.producers;

import com.google.idea.blaze.base.model.primitives.Label;
import com.google.idea.blaze.base.run.BlazeCommandRunConfiguration;
import com.google.idea.blaze.base.run.state.BlazeCommandRunConfigurationCommonState;
import com.google.idea.blaze.base.targetmaps.SourceToTargetMap;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.ConfigurationFromContextImpl;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import standin.bazel.Workspace;

import java.io.File;
import java.util.List;

/**
 * Makes a bazel test configuration for a test class: the java_test target listing the class's file, with
 * --test_filter=<class>. Registered through META-INF/services (the IntelliJ stand-in's producer lookup).
 */
public class TestContextRunConfigurationProducer extends RunConfigurationProducer<BlazeCommandRunConfiguration> {
    public TestContextRunConfigurationProducer() {}

    @Override public ConfigurationFromContext createConfigurationFromContext(ConfigurationContext context) {
        PsiElement element = context.getPsiLocation();
        while (element != null && !(element instanceof PsiClass)) element = element.getParent();
        // A cursor inside a test method still yields a class-wide filter here, whereas the
        // plugin's producer narrows to the method.
        if (!(element instanceof PsiClass psiClass) || psiClass.getQualifiedName() == null || psiClass.getContainingFile() == null) return null;
        VirtualFile vf = psiClass.getContainingFile().getVirtualFile();
        Project project = psiClass.getProject();
        File root = Workspace.root(project);
        if (vf == null || root == null) return null;
        for (Label label : SourceToTargetMap.getInstance(project).getTargetsToBuildForSourceFile(new File(vf.getPath()))) {
            Workspace.Rule rule = Workspace.find(root, label.toString());
            if (rule == null || !rule.kind().equals("java_test")) continue;
            String simpleName = psiClass.getQualifiedName().substring(psiClass.getQualifiedName().lastIndexOf('.') + 1);
            BlazeCommandRunConfiguration configuration = new BlazeCommandRunConfiguration(project, label, "Bazel test " + simpleName);
            ((BlazeCommandRunConfigurationCommonState) configuration.getHandler().getState()).getBlazeFlagsState()
                .setRawFlags(List.of("--test_filter=" + psiClass.getQualifiedName()));
            return new ConfigurationFromContextImpl(this, new RunnerAndConfigurationSettingsImpl(configuration), psiClass);
        }
        return null;
    }
}
