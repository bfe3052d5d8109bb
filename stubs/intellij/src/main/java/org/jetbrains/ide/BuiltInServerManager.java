// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package org.jetbrains.ide;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.QueryStringDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.jetbrains.io.Responses;
import standin.intellij.host.Host;

/** The IDE's built-in HTTP server on a free loopback port; requests go to the "com.intellij.httpRequestHandler" extensions. */
public class BuiltInServerManager {
  private static BuiltInServerManager instance;
  private final int port;

  private BuiltInServerManager() {
    NioEventLoopGroup group = new NioEventLoopGroup(2, r -> {
      Thread t = new Thread(r, "built-in server");
      t.setDaemon(true);
      return t;
    });
    ServerBootstrap b = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
      .childHandler(new ChannelInitializer<SocketChannel>() {
        @Override protected void initChannel(SocketChannel ch) {
          ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new Dispatcher());
        }
      });
    // Binds a free loopback port that the OS picks; the IDE's built-in server listens on its
    // configured port instead, which is 63342 by default.
    Channel ch = b.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).syncUninterruptibly().channel();
    port = ((InetSocketAddress) ch.localAddress()).getPort();
    System.err.println("[built-in server] listening on http://127.0.0.1:" + port);
  }

  public static synchronized BuiltInServerManager getInstance() {
    if (instance == null) instance = new BuiltInServerManager();
    return instance;
  }

  public int getPort() { return port; }

  private static final class Dispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {
    @Override protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
      QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
      System.err.println("[built-in server] " + request.method() + " " + decoder.path());
      for (Object o : Host.extensions("com.intellij.httpRequestHandler")) {
        HttpRequestHandler h = (HttpRequestHandler) o;
        if (h.isSupported(request) && h.process(decoder, request, ctx)) return;
      }
      Responses.send(HttpResponseStatus.NOT_FOUND, ctx.channel(), request, null, null);
    }

    @Override public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
      cause.printStackTrace();
      ctx.close();
    }
  }
}
