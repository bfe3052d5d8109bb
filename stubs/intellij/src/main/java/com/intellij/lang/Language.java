// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> REGISTERED = new ConcurrentHashMap<>();
  /** The Java language (ID "JAVA"), the only one the stand-in parses. */
  private static final Language JAVA = new Language("JAVA") {};
  private final String id;

  protected Language(String id) { this.id = id; REGISTERED.putIfAbsent(id, this); }

  public static Language findLanguageByID(String id) { return id == null ? null : REGISTERED.get(id); }

  public String getID() { return id; }

  @Override public String toString() { return "Language: " + id; }
}
