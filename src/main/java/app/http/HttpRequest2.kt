/*
 * Collects URL, method, headers and an optional body in a builder. Build requires the URL and adds
 * Content-Type and Accept headers only when they are absent. A builder can also start from an
 * existing request to derive a changed copy.
 */
package app.http

class HttpRequest2 internal constructor(val url: HttpUrl, val method: HttpMethod, val headers: Headers, val body: RequestBody?) {
    class RequestBuilder {
        val headers = Headers()
        var url: HttpUrl? = null
        var method: HttpMethod = HttpMethod.GET
        private var body: RequestBody? = null

        internal constructor()
        internal constructor(request: HttpRequest2) : this() {
            // Each value list is copied so edits through this builder don't change the source
            // request's header lists.
            headers.putAll(request.headers.mapValues { it.value.toMutableList() })
            url = request.url
            method = request.method
            body = request.body
        }

        fun url(url: HttpUrl): RequestBuilder = also {
            this.url = url
        }

        fun header(name: String, value: String): RequestBuilder = also {
            // Replaces any earlier values under this name with the single given value.
            headers[name] = mutableListOf(value)
        }

        fun headers(block: Headers.() -> Unit): RequestBuilder = also {
            // Names set in the block replace the same names already held.
            headers.putAll(Headers().also(block))
        }

        fun method(method: HttpMethod): RequestBuilder = also {
            this.method = method
        }

        fun body(body: RequestBody): RequestBuilder = also {
            this.body = body
        }

        fun formBody(block: FormBody.FormBodyBuilder.() -> Unit): RequestBuilder {
            body = FormBody.FormBodyBuilder().apply(block).build()
            return this
        }

        fun multipartBody(block: InputStreamBody.Builder.() -> Unit): RequestBuilder {
            body = InputStreamBody.Builder().apply(block).build()
            return this
        }

        fun multipart(block: StreamBody.Builder.MultipartBuilder.() -> Unit): RequestBuilder {
            body = StreamBody.Builder.MultipartBuilder().apply(block).build()
            return this
        }

        fun build(): HttpRequest2 {
            // Throws IllegalArgumentException when no URL was given.
            val url = requireNotNull(this.url) { "url must not be null" }

            // A Content-Type is derived from the body only when none was set and a body exists, so
            // an explicit header wins.
            if ("Content-Type" !in headers) {
                body?.let { b ->
                    headers.addHeader {
                        name = "Content-Type"
                        value = b.contentType.headerValue
                    }
                }
            }

            if ("Accept" !in headers) {
                headers.addHeader {
                    name = "Accept"
                    value = MediaType.json().headerValue
                }
            }

            // The request shares this builder's headers object, so later changes through the
            // builder also show in it.
            return HttpRequest2(url, method, headers, body)
        }
    }
}
