// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution;

/** A task run before a configuration is launched (the stand-in runs none). */
public abstract class BeforeRunTask<T extends BeforeRunTask<?>> {
}
