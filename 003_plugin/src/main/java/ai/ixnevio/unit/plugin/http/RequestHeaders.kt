/*
 * Extra name-to-value headers that HttpClient appends to a request.
 */
package ai.ixnevio.unit.plugin.http

class RequestHeaders(val headers: Map<String, String> = emptyMap())
