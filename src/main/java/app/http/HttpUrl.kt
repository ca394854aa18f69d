/*
 * Holds an http or https URL as scheme, host, port, path segments and ordered query pairs. Builder
 * collects the parts and checks scheme and port, parse feeds a java.net.URI into that builder, and
 * toUrlString re-encodes the parts, which also defines equality and hashing.
 */
package app.http

import java.net.URI
import java.net.URLEncoder

/**
 * An http or https URL split into its parts. parse and toHttpUrl reject anything else.
 */
class HttpUrl private constructor(
    val scheme: String,
    val host: String,
    val port: Int,
    val pathSegments: List<String>,
    private val query: List<Pair<String, String?>>,
) {
    fun newBuilder(): Builder = Builder(this)

    fun queryParameter(name: String): String? = query.firstOrNull { it.first == name }?.second

    fun toUrlString(): String = buildString {
        append(scheme).append("://").append(host)
        // The scheme's default port is left out: https on 443 prints no port, https on 8443 prints
        // :8443.
        if (port != defaultPort(scheme)) append(':').append(port)
        // URLEncoder form-encodes a space as +, which means a space only in a query, so path
        // spaces become %20; a literal + was already turned into %2B.
        pathSegments.forEach { append('/').append(encode(it).replace("+", "%20")) }
        if (pathSegments.isEmpty()) append('/')
        if (query.isNotEmpty()) {
            append('?')
            // A null value writes the bare name, so ("a","1") and ("b",null) give ?a=1&b.
            append(query.joinToString("&") { (k, v) -> if (v == null) encode(k) else encode(k) + "=" + encode(v) })
        }
    }

    override fun toString(): String = toUrlString()

    /**
     * Equality compares rendered text, so an https URL built with port 443 equals one built
     * without a port.
     */
    override fun equals(other: Any?): Boolean = other is HttpUrl && other.toUrlString() == toUrlString()

    override fun hashCode(): Int = toUrlString().hashCode()

    class Builder(url: HttpUrl? = null) {
        private var scheme: String? = url?.scheme
        private var host: String? = url?.host
        // -1 marks no port chosen; build swaps in the scheme's default.
        private var port: Int = url?.port ?: -1
        private val pathSegments: MutableList<String> = url?.pathSegments?.toMutableList() ?: mutableListOf()
        private val query: MutableList<Pair<String, String?>> = url?.query?.toMutableList() ?: mutableListOf()

        fun scheme(scheme: String): Builder = also {
            require(scheme == "http" || scheme == "https") { "unexpected scheme: $scheme" }
            this.scheme = scheme
        }

        fun host(host: String): Builder = also { this.host = host }

        fun port(port: Int): Builder = also {
            require(port in 1..65535) { "unexpected port: $port" }
            this.port = port
        }

        fun addPathSegment(segment: String): Builder = also { pathSegments += segment }

        /** Adds each "/"-separated part of [segments]. */
        fun addPathSegments(segments: String): Builder = also {
            // Empty parts are dropped, so "/a//b/" adds a and b and loses the trailing slash.
            segments.split('/').filter { it.isNotEmpty() }.forEach { pathSegments += it }
        }

        fun addQueryParameter(name: String, value: String?): Builder = also { query += name to value }

        fun build(): HttpUrl {
            val scheme = requireNotNull(scheme) { "scheme == null" }
            val host = requireNotNull(host) { "host == null" }
            return HttpUrl(scheme, host, if (port == -1) defaultPort(scheme) else port, pathSegments.toList(), query.toList())
        }
    }

    companion object {
        private fun defaultPort(scheme: String) = if (scheme == "https") 443 else 80

        private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")

        /** Throws IllegalArgumentException for a malformed or non-http URL. */
        @JvmStatic
        fun parse(url: String): HttpUrl {
            val uri = try {
                URI(url.trim())
            } catch (e: Exception) {
                throw IllegalArgumentException("Invalid URL: $url", e)
            }
            val builder = Builder()
                .scheme(uri.scheme?.lowercase() ?: throw IllegalArgumentException("No scheme in $url"))
                .host(uri.host ?: throw IllegalArgumentException("No host in $url"))
            if (uri.port != -1) builder.port(uri.port)
            uri.path?.let { builder.addPathSegments(it) }
            // The raw query is split on & before decoding, so an encoded & inside a value stays in
            // that value.
            uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
                val i = pair.indexOf('=')
                // Splits at the first =, so k=a=b gives value a=b; a pair with no = gets a null
                // value.
                val name = java.net.URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                val value = if (i < 0) null else java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8")
                builder.addQueryParameter(name, value)
            }
            return builder.build()
        }

        fun String.toHttpUrl(): HttpUrl = parse(this)
    }
}
