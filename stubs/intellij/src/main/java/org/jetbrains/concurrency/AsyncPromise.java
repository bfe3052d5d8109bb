// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

/** A promise completed once by setResult or setError; handlers run on the completing thread (or at once if already done). */
public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();

  public AsyncPromise() {}

  public void setResult(T result) { future.complete(result); }

  public boolean setError(Throwable error) { return future.completeExceptionally(error); }

  public boolean setError(String message) { return setError(new RuntimeException(message)); }

  public boolean isDone() { return future.isDone(); }

  @Override public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.whenComplete((r, e) -> { if (e != null) handler.accept(e instanceof CompletionException && e.getCause() != null ? e.getCause() : e); });
    return this;
  }
}
