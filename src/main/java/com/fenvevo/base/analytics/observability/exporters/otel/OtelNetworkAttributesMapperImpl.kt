/*
 * Turns the parameters of every injected Modifier into one OpenTelemetry Attributes set, which the
 * HTTP extractor adds to each span when it starts. Each parameter keeps its key and gets a typed
 * value, and keys on the exclusion list are skipped.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.Modifier
import io.opentelemetry.api.common.Attributes
import javax.inject.Inject

internal class OtelNetworkAttributesMapperImpl @Inject constructor(
    private val modifiers: Set<@JvmSuppressWildcards Modifier>
) : OtelNetworkAttributesMapper {

    override fun fromModifiersToAttributes(): Attributes {
        val builder = Attributes.builder()

        // Int values are widened to long and float values to double, because Attributes holds
        // numbers only as long or double. Any other value kind is stored through its rawValue.
        modifiers.forEach { modifier ->
            modifier.parameters
                .filter { !excludedAttributes.contains(it.key) }
                .forEach { (key, parameterValue) ->
                    when (parameterValue) {
                        is LogParameterValue.BooleanLiteral -> builder.put(key, parameterValue.value)
                        is LogParameterValue.FloatLiteral -> builder.put(key, parameterValue.value.toDouble())
                        is LogParameterValue.DoubleLiteral -> builder.put(key, parameterValue.value)
                        is LogParameterValue.IntLiteral -> builder.put(key, parameterValue.value.toLong())
                        is LogParameterValue.LongLiteral -> builder.put(key, parameterValue.value)
                        else -> builder.put(key, parameterValue.rawValue)
                    }
                }
        }

        return builder.build()
    }

    /**
     * Keys in this list are dropped from every modifier, so is_exception is never copied onto
     * network spans.
     */
    private val excludedAttributes: List<String> by lazy {
        listOf(
            "is_exception"
        )
    }
}
