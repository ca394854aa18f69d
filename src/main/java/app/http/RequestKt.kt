/*
 * Builds a request from a builder block, which must set a URL.
 */
package app.http

fun request(block: HttpRequest2.RequestBuilder.() -> Unit): HttpRequest2 = HttpRequest2.RequestBuilder().apply(block).build()
