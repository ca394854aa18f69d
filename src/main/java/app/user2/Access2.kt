package app.user2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The access levels of the user, in the order Access.invoke takes them. Missing keys decode to null.
 */
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.AccessShadow")
data class Access2(
    @SerialName("E_MONEY") val first: String? = null,
    @SerialName("API_MERCHANT_DBA_DATA") val second: String? = null,
    @SerialName("API_ORGANIZATION") val third: String? = null,
    @SerialName("INVOICE") val fourth: String? = null,
    @SerialName("CASH_REGISTER") val fifth: String? = null,
    @SerialName("LIBRARY") val sixth: String? = null,
    @SerialName("ACCOUNT_SETTINGS") val seventh: String? = null,
    @SerialName("EXTENDED_REPORT_INSIGHTS") val eighth: String? = null,
) {
    object AccessSerializer : KSerializer<Access2> by serializer()
}
