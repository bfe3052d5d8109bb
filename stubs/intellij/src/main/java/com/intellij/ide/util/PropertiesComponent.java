// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import standin.intellij.host.Host;

/** Application-level key/value settings, kept in a properties file in the stand-in's data folder. */
public class PropertiesComponent {
  private static PropertiesComponent instance;
  private final File file = new File(Host.dataDir(), "options/properties.properties");
  private final Properties values = new Properties();

  private PropertiesComponent() {
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) { values.load(in); } catch (IOException e) { System.err.println("[properties] cannot read " + file + ": " + e); }
    }
  }

  public static synchronized PropertiesComponent getInstance() {
    if (instance == null) instance = new PropertiesComponent();
    return instance;
  }

  public synchronized String getValue(String name) { return values.getProperty(name); }

  public synchronized boolean getBoolean(String name, boolean defaultValue) {
    String v = values.getProperty(name);
    return v == null ? defaultValue : Boolean.parseBoolean(v);
  }

  /**
   * Each change rewrites the whole file at once, whereas the platform keeps values in memory and
   * saves them with the IDE's settings.
   */
  public synchronized void setValue(String name, String value) {
    if (value == null) values.remove(name); else values.setProperty(name, value);
    save();
  }

  public void setValue(String name, boolean value) { setValue(name, String.valueOf(value)); }

  private void save() {
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) { values.store(out, "IDE stand-in properties"); } catch (IOException e) { System.err.println("[properties] cannot write " + file + ": " + e); }
  }
}
