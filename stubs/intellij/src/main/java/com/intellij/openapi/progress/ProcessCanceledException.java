// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.progress;

import java.util.concurrent.CancellationException;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {}
  public ProcessCanceledException(Throwable cause) { super(cause); }
  public ProcessCanceledException(CancellationException cause) { super(cause); }
}
