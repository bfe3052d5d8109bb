// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.diff.contents;

public interface DiffContent {
}
