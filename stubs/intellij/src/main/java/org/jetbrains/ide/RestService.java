// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.io.Responses;

/** A REST service of the built-in server at /api/<serviceName>. */
public abstract class RestService extends HttpRequestHandler {
  protected RestService() {}

  protected abstract String getServiceName();

  /** Returns null when it answered the request itself, else an error message to answer with. */
  public abstract String execute(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws java.io.IOException;

  @Override public boolean isSupported(FullHttpRequest request) {
    String path = new QueryStringDecoder(request.uri()).path();
    String prefix = "/api/" + getServiceName();
    return path.equals(prefix) || path.startsWith(prefix + "/");
  }

  @Override public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws java.io.IOException {
    String error;
    try {
      error = execute(urlDecoder, request, context);
    } catch (RuntimeException e) {
      e.printStackTrace();
      error = e.toString();
    }
    if (error != null) Responses.send(HttpResponseStatus.BAD_REQUEST, context.channel(), request, error, null);
    return true;
  }
}
