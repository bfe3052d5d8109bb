// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.integration;

/** The local-history side of the IDE (the stand-in keeps no history: the object is only passed around). */
public class IdeaGateway {
  public IdeaGateway() {}
}
