// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

/** A "com.intellij.httpRequestHandler" extension of the built-in server. */
public abstract class HttpRequestHandler {
  public boolean isSupported(FullHttpRequest request) { return true; }

  /** Returns true when it handled (and answered) the request. */
  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws java.io.IOException;
}
