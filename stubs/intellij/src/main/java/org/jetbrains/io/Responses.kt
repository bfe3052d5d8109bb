// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
@file:JvmName("Responses")
package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion

/** Writes a response with this status (an HTML body with the description, if any) and closes unless keep-alive. */
fun HttpResponseStatus.send(channel: Channel, request: HttpRequest?, description: String? = null, extraHeaders: HttpHeaders? = null) {
  val body = if (description == null && code() < 400) "" else "<!doctype html><title>${code()} ${reasonPhrase()}</title><p>${description ?: reasonPhrase()}</p>"
  val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, this, Unpooled.copiedBuffer(body, Charsets.UTF_8))
  if (extraHeaders != null) response.headers().add(extraHeaders)
  if (body.isNotEmpty()) response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html; charset=utf-8")
  HttpUtil.setContentLength(response, response.content().readableBytes().toLong())
  val keepAlive = request != null && HttpUtil.isKeepAlive(request)
  HttpUtil.setKeepAlive(response, keepAlive)
  val future = channel.writeAndFlush(response)
  if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE)
}
