// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.ideinfo;

import com.google.idea.blaze.base.model.primitives.Label;

public final class TargetKey {
    private final Label label;

    public TargetKey(Label label) { this.label = label; }

    public Label getLabel() { return label; }

    @Override public boolean equals(Object o) { return o instanceof TargetKey k && k.label.equals(label); }
    @Override public int hashCode() { return label.hashCode(); }
    @Override public String toString() { return label.toString(); }
}
