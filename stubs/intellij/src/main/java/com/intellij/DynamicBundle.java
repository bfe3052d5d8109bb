// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/** Messages of a resource bundle on the subclass's class path; {n} placeholders are filled when parameters are given. */
public class DynamicBundle {
  private final String pathToBundle;
  private ResourceBundle bundle;

  public DynamicBundle(String pathToBundle) { this.pathToBundle = pathToBundle; }

  public String getMessage(String key, Object... params) {
    String value;
    try {
      value = bundle().getString(key);
    } catch (MissingResourceException e) {
      return "!" + key + "!";
    }
    return params.length > 0 && value.indexOf('{') >= 0 ? new MessageFormat(value, Locale.getDefault()).format(params) : value;
  }

  public Supplier<String> getLazyMessage(String key, Object... params) { return () -> getMessage(key, params); }

  private synchronized ResourceBundle bundle() {
    if (bundle == null) bundle = ResourceBundle.getBundle(pathToBundle, Locale.getDefault(), getClass().getClassLoader());
    return bundle;
  }
}
