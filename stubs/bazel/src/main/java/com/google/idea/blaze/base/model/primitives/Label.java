// Stand-in for the Bazel IntelliJ plugin (not available here): only what the plugin calls.
package com.google.idea.blaze.base.model.primitives;

/** A target label such as //pkg/path:name or @repo//pkg:name. */
public final class Label {
    private final String label;

    public Label(String label) { this.label = label; }

    /** The package part of the label. */
    public WorkspacePath blazePackage() {
        int slashes = label.indexOf("//"), colon = label.lastIndexOf(':');
        return new WorkspacePath(label.substring(slashes + 2, colon > slashes ? colon : label.length()));
    }

    @Override public boolean equals(Object o) { return o instanceof Label l && l.label.equals(label); }
    @Override public int hashCode() { return label.hashCode(); }
    @Override public String toString() { return label; }
}
