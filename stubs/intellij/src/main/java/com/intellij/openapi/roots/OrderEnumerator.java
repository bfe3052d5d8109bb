// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.util.PathsList;
import java.io.File;
import standin.intellij.host.Layout;

/** The module's order entries: its outputs and sources, and the jars in lib/ (the JDK is left out). */
public class OrderEnumerator {
  private final Module module;

  private OrderEnumerator(Module module) { this.module = module; }

  public static OrderEnumerator orderEntries(Module module) { return new OrderEnumerator(module); }

  /** The module has no module dependencies, so this changes nothing. */
  public OrderEnumerator recursively() { return this; }

  /** Jars in lib/ carry no scope, so all of them count at run time. */
  public OrderEnumerator runtimeOnly() { return this; }

  public PathsList getPathsList() {
    PathsList l = new PathsList();
    l.add(Layout.output(module, false).getAbsolutePath());
    l.add(Layout.output(module, true).getAbsolutePath());
    for (File f : Layout.jars(module)) l.add(f.getAbsolutePath());
    return l;
  }

  public PathsList getSourcePathsList() {
    PathsList l = new PathsList();
    for (File f : Layout.roots(module, true, true)) l.add(f.getAbsolutePath());
    return l;
  }
}
