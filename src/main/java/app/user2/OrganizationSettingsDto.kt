/*
 * kotlinx.serialization model of the organization settings. Each section is decoded from the JSON
 * key its SerialName gives, for example "venmoQrc" for venmoQrcSettings.
 * OrganizationSettingsMapper turns the result into OrganizationSettings.
 */
package app.user2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each section is null when the backend leaves it out.
 */
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.OrganizationSettingsDto")
data class OrganizationSettingsDto(
    @SerialName("customers") val customersSettings: CustomersSettingsDto? = null,
    @SerialName("invoice") val invoiceSettings: InvoiceSettingsDto? = null,
    @SerialName("cashRegister") val cashRegisterSettings: CashRegisterSettingsDto? = null,
    @SerialName("cashRegisterTss") val cashRegisterTss: CashRegisterTssDto? = null,
    @SerialName("giftCard") val giftCardSettings: GiftCardSettingsDto? = null,
    @SerialName("venmoQrc") val venmoQrcSettings: VenmoQrcSettingsDto? = null,
) {
    /**
     * A named object that delegates every KSerializer member to the plugin-generated serializer().
     */
    object OrganizationSettingsSerializer : KSerializer<OrganizationSettingsDto> by serializer()
}
