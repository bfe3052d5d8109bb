// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide;

import com.intellij.openapi.application.ApplicationManager;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** Stands in for the system browser: logs the URL and fetches it (following redirects), so round trips such as OAuth complete. */
public class BrowserUtil {
  private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).connectTimeout(Duration.ofSeconds(10)).build();

  public static void browse(String url) { browse(URI.create(url.trim())); }

  public static void browse(URL url) {
    try { browse(url.toURI()); } catch (java.net.URISyntaxException e) { System.err.println("[browser] bad URL " + url); }
  }

  public static void browse(URI uri) {
    System.err.println("[browser] open " + uri);
    if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) return;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        HttpResponse<String> r = CLIENT.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString());
        System.err.println("[browser] " + r.statusCode() + " " + r.uri());
      } catch (Exception e) {
        System.err.println("[browser] " + uri + " failed: " + e);
      }
    });
  }
}
