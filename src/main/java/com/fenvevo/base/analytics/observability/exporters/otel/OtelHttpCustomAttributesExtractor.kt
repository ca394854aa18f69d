/*
 * Adds OpenTelemetry attributes to OkHttp spans. At span start it copies network attributes and
 * strips the query from URLs that carry OTP markers. At span end it records RPC method, version,
 * request id and any error code and message, but only when both the request body and a peeked copy
 * of the response body contain jsonrpc.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.google.gson.Gson
import com.google.gson.JsonObject
import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.context.Context
import io.opentelemetry.instrumentation.api.instrumenter.AttributesExtractor
import io.opentelemetry.semconv.SemanticAttributes
import javax.inject.Inject
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

internal class OtelHttpCustomAttributesExtractor @Inject constructor(
    private val otelNetworkAttributesMapper: OtelNetworkAttributesMapper,
    private val gson: Gson,
) : AttributesExtractor<Request, Response> {

    override fun onEnd(
        attributes: AttributesBuilder,
        context: Context,
        request: Request,
        response: Response?,
        error: Throwable?
    ) {
        // Any exception is swallowed here, such as a body that is not a JSON object or an error
        // member that is not an object. Attributes put before the exception stay, and later ones
        // are skipped.
        runCatching {
            // The body is written into a separate buffer, so a request with no body yields an
            // empty string and gets no RPC attributes.
            val buffer = Buffer()
            request.body?.writeTo(buffer)

            val requestBodyToString = buffer.readUtf8()

            if (requestBodyToString.contains("jsonrpc")) {
                val requestBodyJson = gson.fromJson(requestBodyToString, JsonObject::class.java)
                // peekBody copies the response body without consuming it, so the caller can still
                // read it.
                response?.peekBody(Long.MAX_VALUE)
                    ?.string()
                    ?.let { it.takeIf { it.contains("jsonrpc") } }
                    ?.let {
                        gson.fromJson(it, JsonObject::class.java).also { responseBodyJson ->

                            // Semantic conventions for JSON-RPC attributes

                            attributes.put(SemanticAttributes.RPC_SYSTEM, "jsonrpc")
                            // Method and id come from the request and the version from the
                            // response. A missing key becomes an empty string through optString.
                            attributes.put(SemanticAttributes.RPC_METHOD, requestBodyJson.optString("method"))

                            attributes.put(SemanticAttributes.RPC_JSONRPC_VERSION, responseBodyJson.optString("jsonrpc"))
                            attributes.put(SemanticAttributes.RPC_JSONRPC_REQUEST_ID, requestBodyJson.optString("id"))

                            // Error attributes are added only when the response has an error
                            // member, and a missing code is recorded as 0.
                            responseBodyJson.get("error")?.asJsonObject?.let { errorObject ->
                                attributes.put(SemanticAttributes.RPC_JSONRPC_ERROR_CODE, errorObject.optLong("code"))
                                attributes.put(SemanticAttributes.RPC_JSONRPC_ERROR_MESSAGE, errorObject.optString("message"))
                            }
                        }
                    }
            }
        }
    }

    override fun onStart(
        attributes: AttributesBuilder,
        parentContext: Context,
        request: Request
    ) {

        val networkAttributes = otelNetworkAttributesMapper.fromModifiersToAttributes()
        attributes.putAll(networkAttributes)

        val url = request.url.toString()

        if (url.contains("otp=") || url.contains("otp_")) {
            val sanitizedUrl = url.substringBefore("?")
            attributes.put(SemanticAttributes.HTTP_URL, sanitizedUrl)
        }
    }

    private fun JsonObject.optString(name: String): String {
        return get(name)?.asString.orEmpty()
    }

    private fun JsonObject.optLong(name: String): Long {
        return get(name)?.asLong ?: 0
    }
}
