/*
 * The properties file is read once, when the class is first used, into one static Properties
 * object that every getProperty call shares.
 */
package ai.ixnevio.common.telemetry.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the telemetry library's own settings from telemetry.properties on the class path.
 */
public final class PropertiesUtil {

  private static final Properties properties = load();

  private PropertiesUtil() {
  }

  private static Properties load() {
    Properties loaded = new Properties();
    try (InputStream stream = PropertiesUtil.class.getResourceAsStream("/telemetry.properties")) {
      // If the resource is absent, getResourceAsStream gives null and load throws
      // NullPointerException, which fails class initialisation.
      loaded.load(stream);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return loaded;
  }

  public static String getProperty(String key) {
    // An absent key gives null.
    return properties.getProperty(key);
  }
}
