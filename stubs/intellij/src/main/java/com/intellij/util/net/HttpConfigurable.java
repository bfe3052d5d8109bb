// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.net;

/** IDE proxy settings: none, unless the JVM's http(s).proxy* system properties give a proxy. */
public class HttpConfigurable {
  public boolean USE_HTTP_PROXY;
  public String PROXY_HOST;
  public int PROXY_PORT = 80;
  public boolean PROXY_AUTHENTICATION;
  private final String login;
  private final String password;

  private HttpConfigurable() {
    String scheme = System.getProperty("https.proxyHost") != null ? "https" : "http";
    PROXY_HOST = System.getProperty(scheme + ".proxyHost");
    USE_HTTP_PROXY = PROXY_HOST != null && !PROXY_HOST.isEmpty();
    String port = System.getProperty(scheme + ".proxyPort");
    if (port != null) PROXY_PORT = Integer.parseInt(port.trim());
    login = System.getProperty(scheme + ".proxyUser");
    password = System.getProperty(scheme + ".proxyPassword");
    PROXY_AUTHENTICATION = USE_HTTP_PROXY && login != null;
  }

  public static HttpConfigurable getInstance() { return new HttpConfigurable(); }

  public String getProxyLogin() { return login; }

  public String getPlainProxyPassword() { return password; }
}
