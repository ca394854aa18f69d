package app.user2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One tax code the merchant may apply. Missing keys decode to null.
 */
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.TaxCodeDto")
data class TaxCodeDto(
    @SerialName("code") val code: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("percentage") val percentage: Double? = null,
) {
    object TaxCodeSerializer : KSerializer<TaxCodeDto> by serializer()
}
