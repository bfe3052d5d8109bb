// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.run;

import com.google.idea.blaze.base.model.primitives.Label;
import com.google.idea.blaze.base.run.confighandler.BlazeCommandRunConfigurationHandler;
import com.google.idea.blaze.base.run.state.BlazeCommandRunConfigurationCommonState;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import standin.bazel.Workspace;
import standin.intellij.java.TestLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * "bazel test <target> <flags>": runs the target's compiled test classes (its java srcs, narrowed by the last
 * --test_filter flag) the way the IntelliJ stand-in runs JUnit configurations.
 */
public final class BlazeCommandRunConfiguration implements RunConfiguration {
    private static final Logger LOG = Logger.getLogger(BlazeCommandRunConfiguration.class.getName());
    private final Project project;
    private final Label target;
    private final String name;
    private final BlazeCommandRunConfigurationHandler handler = new BlazeCommandRunConfigurationHandler();

    public BlazeCommandRunConfiguration(Project project, Label target, String name) {
        this.project = project;
        this.target = target;
        this.name = name;
    }

    public BlazeCommandRunConfigurationHandler getHandler() { return handler; }

    @Override public Project getProject() { return project; }

    @Override public String getName() { return name; }

    @Override public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
        return (ex, runner) -> {
            List<String> classes = testClasses();
            // No process starts when the target is missing or not a java_test, where bazel test
            // would itself report the error.
            if (classes == null) return null;
            LOG.info("bazel test " + target + " " + flags() + ": " + classes);
            return TestLauncher.start(project, classes, name, null);
        };
    }

    private List<String> flags() {
        return ((BlazeCommandRunConfigurationCommonState) handler.getState()).getBlazeFlagsState().getRawFlags();
    }

    /** The test classes to run, or null when the target is not a test rule of the workspace. */
    private List<String> testClasses() {
        File root = Workspace.root(project);
        Workspace.Rule rule = root == null ? null : Workspace.find(root, target.toString());
        // Only java_test rules run here, while bazel test runs any test rule kind.
        if (rule == null || !rule.kind().equals("java_test")) {
            LOG.warning("No java_test target " + target + " in " + project.getBasePath());
            return null;
        }
        String filter = null;
        for (String f : flags()) if (f.startsWith("--test_filter=")) filter = f.substring("--test_filter=".length());
        Pattern pattern = filter == null ? null : Pattern.compile(filter);
        List<String> out = new ArrayList<>();
        for (String src : rule.srcs()) {
            File file = new File(root, src);
            // Sources that are not .java files or do not exist are skipped silently, where bazel
            // would fail the build.
            if (!src.endsWith(".java") || !file.isFile()) continue;
            String fqn = Workspace.classOf(file);
            if (pattern == null || pattern.matcher(fqn).find()) out.add(fqn);
        }
        return out;
    }
}
