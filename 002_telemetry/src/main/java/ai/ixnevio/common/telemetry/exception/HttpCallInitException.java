/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package ai.ixnevio.common.telemetry.exception;

public class HttpCallInitException extends Exception {

  public HttpCallInitException(String message) {
    super(message);
  }
}
