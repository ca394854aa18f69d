// PluginGeneratedSerialDescriptor and UnknownFieldException are the library's published-internal
// classes that this hand-written serializer builds on.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.user2

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * Every property except timeZoneId and userUUID defaults to null, so input that lacks any other
 * key still decodes. Those two have no default and decoding fails without them.
 */
@Serializable(UserInfoShadow.Companion::class)
data class UserInfoShadow(
    val publicName: String? = null,
    val username: String? = null,
    val organizationName: String? = null,
    val isOwnerAccount: Boolean? = null,
    val timeZoneId: com.torlatro.android.entities.TimeZoneId,
    val cashDenominators: List<Long>? = null,
    val currency: com.torlatro.android.entities.CurrencyId? = null,
    val isCashRegisterOpen: Boolean? = null,
    val hasCashRegister: Boolean? = null,
    val isCashRegisterAdmin: Boolean? = null,
    val emailAddress: String? = null,
    val imageUrlTemplate: String? = null,
    val isUsesVat: Boolean? = null,
    val defaultVatPercentage: Double? = null,
    val allowedVATPercentages: List<Double>? = null,
    val availableTaxCodes: List<app.user2.TaxCodeDto>? = null,
    val defaultTaxCode: String? = null,
    val vatNumber: String? = null,
    val cashDenominatorRoundingHint: Long? = null,
    val countryCallingCode: Int? = null,
    val terminalLocale: String? = null,
    val countryId: String? = null,
    val betaFeatures: Set<String>? = null,
    val features: Set<String>? = null,
    val access: app.user2.Access2? = null,
    val organizationSettings: app.user2.OrganizationSettingsDto? = null,
    val userUUID: String,
    val organizationUUID: String? = null,
    var isNeedKyc: Boolean? = null,
    var isNeedDocUpload: Boolean? = null,
    val isShowAdvance: Boolean? = null,
    val enabledPaymentTypes: List<String>? = null,
    val isGetStartedList: Boolean? = null,
    val gratuityAmountMaxPercentage: String? = null,
    val manualAppEvents: Map<String, String>? = null,
    val taxationMode: com.torlatro.android.entities.TaxationMode? = null,
    val taxationType: com.torlatro.android.entities.TaxationType? = null,
    val refundsEnabled: Boolean? = null,
) {
    // Serializer keyed by the upper-case names of the stored user info fields
    @OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)
    @kotlinx.serialization.Serializer(forClass = app.user2.UserInfoShadow::class)
    companion object : kotlinx.serialization.internal.GeneratedSerializer<app.user2.UserInfoShadow> {
        /**
         * The serial name is not this class's own package path. It is the name reported in
         * MissingFieldException, and renaming it changes what stored data is labelled with. The
         * count of 38 must equal the number of addElement calls below.
         */
        override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.torlatro.sdk.core.user.shadow.UserInfoShadow", this, 38)
                .apply { addElement("PUBLIC_NAME", true)
                // Element names are the keys used on the wire and do not always follow the
                // property names: username is USER_FULL_NAME, isUsesVat is USES_VAT,
                // availableTaxCodes is TAX_CODES, isNeedDocUpload is NEEDS_DOC_UPLOAD and
                // isGetStartedList is HAS_GET_STARTED_LIST. Renaming a key stops existing data
                // under the old key from being read.
                addElement("USER_FULL_NAME", true)
                addElement("ORGANIZATION_NAME", true)
                addElement("IS_OWNER_ACCOUNT", true)
                // Passing false marks the element as not optional. This matches the null check
                // after decoding, which rejects input without it.
                addElement("TIME_ZONE_ID", false)
                addElement("CASH_DENOMINATORS", true)
                addElement("CURRENCY", true)
                addElement("IS_CASH_REGISTER_OPEN", true)
                addElement("HAS_CASH_REGISTER", true)
                addElement("IS_CASH_REGISTER_ADMIN", true)
                addElement("EMAIL_ADDRESS", true)
                addElement("IMAGE_URL_TEMPLATE", true)
                addElement("USES_VAT", true)
                addElement("DEFAULT_VAT_PERCENTAGE", true)
                addElement("ALLOWED_VAT_PERCENTAGES", true)
                addElement("TAX_CODES", true)
                addElement("DEFAULT_TAX_CODE", true)
                addElement("VAT_NUMBER", true)
                addElement("CASH_DENOMINATOR_ROUNDING_HINT", true)
                addElement("COUNTRY_CALLING_CODE", true)
                addElement("TERMINAL_LOCALE", true)
                addElement("COUNTRY_ID", true)
                addElement("BETA_FEATURES", true)
                addElement("FEATURES", true)
                addElement("ACCESS", true)
                addElement("ORGANIZATION_SETTINGS", true)
                // The second of the two required elements, at index 26. Its index must stay in
                // step with decodeStringElement and encodeStringElement below.
                addElement("USER_UUID", false)
                addElement("ORGANIZATION_UUID", true)
                addElement("NEED_KYC", true)
                addElement("NEEDS_DOC_UPLOAD", true)
                addElement("SHOW_ADVANCE", true)
                addElement("ENABLED_PAYMENT_TYPES", true)
                addElement("HAS_GET_STARTED_LIST", true)
                addElement("GRATUITY_AMOUNT_MAX_PERCENTAGE", true)
                addElement("MANUAL_APP_EVENTS", true)
                addElement("TAXATION_MODE", true)
                addElement("TAXATION_TYPE", true)
                addElement("REFUNDS_ENABLED", true) }

        /**
         * Position n in this array is the serializer for element n of the descriptor. The
         * descriptor takes its element descriptors from here, so adding, removing or reordering an
         * entry must be done in the same place in addElement, deserialize, serialize and the
         * constructor call.
         */
        override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
            arrayOf(String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(),
            ListSerializer(Long.serializer()).nullable,
            kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Double.serializer().nullable,
            ListSerializer(Double.serializer()).nullable,
            ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Long.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            SetSerializer(String.serializer()).nullable,
            SetSerializer(String.serializer()).nullable,
            app.user2.Access2.AccessSerializer.nullable,
            app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable,
            String.serializer(),
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            ListSerializer(String.serializer()).nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            MapSerializer(String.serializer(), String.serializer()).nullable,
            kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable,
            kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable,
            Boolean.serializer().nullable)

        /**
         * Each field is held in a nullable local until the end, so a required field that never
         * arrives can be detected and reported by name rather than failing inside the constructor.
         */
        override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): app.user2.UserInfoShadow {
            val desc = descriptor
            val input = decoder.beginStructure(desc)
            var i0: String? = null
            var i1: String? = null
            var i2: String? = null
            var i3: Boolean? = null
            var i4: com.torlatro.android.entities.TimeZoneId? = null
            var i5: List<Long>? = null
            var i6: com.torlatro.android.entities.CurrencyId? = null
            var i7: Boolean? = null
            var i8: Boolean? = null
            var i9: Boolean? = null
            var i10: String? = null
            var i11: String? = null
            var i12: Boolean? = null
            var i13: Double? = null
            var i14: List<Double>? = null
            var i15: List<app.user2.TaxCodeDto>? = null
            var i16: String? = null
            var i17: String? = null
            var i18: Long? = null
            var i19: Int? = null
            var i20: String? = null
            var i21: String? = null
            var i22: Set<String>? = null
            var i23: Set<String>? = null
            var i24: app.user2.Access2? = null
            var i25: app.user2.OrganizationSettingsDto? = null
            var i26: String? = null
            var i27: String? = null
            var i28: Boolean? = null
            var i29: Boolean? = null
            var i30: Boolean? = null
            var i31: List<String>? = null
            var i32: Boolean? = null
            var i33: String? = null
            var i34: Map<String, String>? = null
            var i35: com.torlatro.android.entities.TaxationMode? = null
            var i36: com.torlatro.android.entities.TaxationType? = null
            var i37: Boolean? = null
            // Formats that promise every element in declaration order are read index by index
            // without asking for keys. This branch assumes all 38 elements are present, including
            // the nullable ones.
            if (input.decodeSequentially()) {
                i0 = input.decodeNullableSerializableElement(desc, 0, String.serializer().nullable, null)
                i1 = input.decodeNullableSerializableElement(desc, 1, String.serializer().nullable, null)
                i2 = input.decodeNullableSerializableElement(desc, 2, String.serializer().nullable, null)
                i3 = input.decodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, null)
                i4 = input.decodeSerializableElement(desc, 4, kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(), null)
                i5 = input.decodeNullableSerializableElement(desc, 5, ListSerializer(Long.serializer()).nullable, null)
                i6 = input.decodeNullableSerializableElement(desc, 6, kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable, null)
                i7 = input.decodeNullableSerializableElement(desc, 7, Boolean.serializer().nullable, null)
                i8 = input.decodeNullableSerializableElement(desc, 8, Boolean.serializer().nullable, null)
                i9 = input.decodeNullableSerializableElement(desc, 9, Boolean.serializer().nullable, null)
                i10 = input.decodeNullableSerializableElement(desc, 10, String.serializer().nullable, null)
                i11 = input.decodeNullableSerializableElement(desc, 11, String.serializer().nullable, null)
                i12 = input.decodeNullableSerializableElement(desc, 12, Boolean.serializer().nullable, null)
                i13 = input.decodeNullableSerializableElement(desc, 13, Double.serializer().nullable, null)
                i14 = input.decodeNullableSerializableElement(desc, 14, ListSerializer(Double.serializer()).nullable, null)
                i15 = input.decodeNullableSerializableElement(desc, 15, ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable, null)
                i16 = input.decodeNullableSerializableElement(desc, 16, String.serializer().nullable, null)
                i17 = input.decodeNullableSerializableElement(desc, 17, String.serializer().nullable, null)
                i18 = input.decodeNullableSerializableElement(desc, 18, Long.serializer().nullable, null)
                i19 = input.decodeNullableSerializableElement(desc, 19, Int.serializer().nullable, null)
                i20 = input.decodeNullableSerializableElement(desc, 20, String.serializer().nullable, null)
                i21 = input.decodeNullableSerializableElement(desc, 21, String.serializer().nullable, null)
                i22 = input.decodeNullableSerializableElement(desc, 22, SetSerializer(String.serializer()).nullable, null)
                i23 = input.decodeNullableSerializableElement(desc, 23, SetSerializer(String.serializer()).nullable, null)
                i24 = input.decodeNullableSerializableElement(desc, 24, app.user2.Access2.AccessSerializer.nullable, null)
                i25 = input.decodeNullableSerializableElement(desc, 25, app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable, null)
                // USER_UUID is read as a plain non-null string, so an explicit null for it fails
                // here rather than at the presence check.
                i26 = input.decodeStringElement(desc, 26)
                i27 = input.decodeNullableSerializableElement(desc, 27, String.serializer().nullable, null)
                i28 = input.decodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, null)
                i29 = input.decodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, null)
                i30 = input.decodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, null)
                i31 = input.decodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, null)
                i32 = input.decodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, null)
                i33 = input.decodeNullableSerializableElement(desc, 33, String.serializer().nullable, null)
                i34 = input.decodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, null)
                i35 = input.decodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, null)
                i36 = input.decodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, null)
                i37 = input.decodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, null)
            } else {
                // Otherwise the format reports element indexes in whatever order the keys appear,
                // until DECODE_DONE. A key with no matching element arrives as an index outside 0
                // to 37 and raises UnknownFieldException.
                loop@ while (true) {
                    when (val idx = input.decodeElementIndex(desc)) {
                        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break@loop
                        // The value read so far is passed as previousValue. A repeated key
                        // therefore replaces the earlier value, or collection serializers can
                        // merge into it.
                        0 -> i0 = input.decodeNullableSerializableElement(desc, 0, String.serializer().nullable, i0)
                        1 -> i1 = input.decodeNullableSerializableElement(desc, 1, String.serializer().nullable, i1)
                        2 -> i2 = input.decodeNullableSerializableElement(desc, 2, String.serializer().nullable, i2)
                        3 -> i3 = input.decodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, i3)
                        4 -> i4 = input.decodeSerializableElement(desc, 4, kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(), i4)
                        5 -> i5 = input.decodeNullableSerializableElement(desc, 5, ListSerializer(Long.serializer()).nullable, i5)
                        6 -> i6 = input.decodeNullableSerializableElement(desc, 6, kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable, i6)
                        7 -> i7 = input.decodeNullableSerializableElement(desc, 7, Boolean.serializer().nullable, i7)
                        8 -> i8 = input.decodeNullableSerializableElement(desc, 8, Boolean.serializer().nullable, i8)
                        9 -> i9 = input.decodeNullableSerializableElement(desc, 9, Boolean.serializer().nullable, i9)
                        10 -> i10 = input.decodeNullableSerializableElement(desc, 10, String.serializer().nullable, i10)
                        11 -> i11 = input.decodeNullableSerializableElement(desc, 11, String.serializer().nullable, i11)
                        12 -> i12 = input.decodeNullableSerializableElement(desc, 12, Boolean.serializer().nullable, i12)
                        13 -> i13 = input.decodeNullableSerializableElement(desc, 13, Double.serializer().nullable, i13)
                        14 -> i14 = input.decodeNullableSerializableElement(desc, 14, ListSerializer(Double.serializer()).nullable, i14)
                        15 -> i15 = input.decodeNullableSerializableElement(desc, 15, ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable, i15)
                        16 -> i16 = input.decodeNullableSerializableElement(desc, 16, String.serializer().nullable, i16)
                        17 -> i17 = input.decodeNullableSerializableElement(desc, 17, String.serializer().nullable, i17)
                        18 -> i18 = input.decodeNullableSerializableElement(desc, 18, Long.serializer().nullable, i18)
                        19 -> i19 = input.decodeNullableSerializableElement(desc, 19, Int.serializer().nullable, i19)
                        20 -> i20 = input.decodeNullableSerializableElement(desc, 20, String.serializer().nullable, i20)
                        21 -> i21 = input.decodeNullableSerializableElement(desc, 21, String.serializer().nullable, i21)
                        22 -> i22 = input.decodeNullableSerializableElement(desc, 22, SetSerializer(String.serializer()).nullable, i22)
                        23 -> i23 = input.decodeNullableSerializableElement(desc, 23, SetSerializer(String.serializer()).nullable, i23)
                        24 -> i24 = input.decodeNullableSerializableElement(desc, 24, app.user2.Access2.AccessSerializer.nullable, i24)
                        25 -> i25 = input.decodeNullableSerializableElement(desc, 25, app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable, i25)
                        // Unlike the other branches, no previous value is involved. A repeated
                        // USER_UUID simply takes the last string.
                        26 -> i26 = input.decodeStringElement(desc, 26)
                        27 -> i27 = input.decodeNullableSerializableElement(desc, 27, String.serializer().nullable, i27)
                        28 -> i28 = input.decodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, i28)
                        29 -> i29 = input.decodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, i29)
                        30 -> i30 = input.decodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, i30)
                        31 -> i31 = input.decodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, i31)
                        32 -> i32 = input.decodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, i32)
                        33 -> i33 = input.decodeNullableSerializableElement(desc, 33, String.serializer().nullable, i33)
                        34 -> i34 = input.decodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, i34)
                        35 -> i35 = input.decodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, i35)
                        36 -> i36 = input.decodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, i36)
                        37 -> i37 = input.decodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, i37)
                        else -> throw kotlinx.serialization.UnknownFieldException(idx)
                    }
                }
            }
            // The structure is closed before the presence check. The decoder has then consumed the
            // whole object even when the result is rejected.
            input.endStructure(desc)
            // TIME_ZONE_ID and USER_UUID have no default and must be present
            if (i4 == null || i26 == null) {
                // Only the absent required keys are listed. If TIME_ZONE_ID is present and
                // USER_UUID is absent, the list is ["USER_UUID"]. If both are absent, it is
                // ["TIME_ZONE_ID", "USER_UUID"].
                throw kotlinx.serialization.MissingFieldException(
                    listOfNotNull(if (i4 == null) "TIME_ZONE_ID" else null, if (i26 == null) "USER_UUID" else null),
                    desc.serialName
                )
            }
            // The arguments are positional and must follow the primary constructor's property
            // order, which is the same as the element index order. After the check above, i4 and
            // i26 are known to be non-null.
            return UserInfoShadow(i0, i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15, i16, i17, i18, i19, i20, i21, i22, i23, i24, i25, i26, i27, i28, i29, i30, i31, i32, i33, i34, i35, i36, i37)
        }

        /**
         * Every element is written, including nulls and values equal to their defaults.
         * shouldEncodeElementDefault is never consulted, so a format's setting for omitting
         * defaults has no effect here.
         */
        override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: app.user2.UserInfoShadow) {
            val desc = descriptor
            val output = encoder.beginStructure(desc)
            output.encodeNullableSerializableElement(desc, 0, String.serializer().nullable, `value`.publicName)
            output.encodeNullableSerializableElement(desc, 1, String.serializer().nullable, `value`.username)
            output.encodeNullableSerializableElement(desc, 2, String.serializer().nullable, `value`.organizationName)
            output.encodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, `value`.isOwnerAccount)
            output.encodeSerializableElement(desc, 4, kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(), `value`.timeZoneId)
            output.encodeNullableSerializableElement(desc, 5, ListSerializer(Long.serializer()).nullable, `value`.cashDenominators)
            output.encodeNullableSerializableElement(desc, 6, kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable, `value`.currency)
            output.encodeNullableSerializableElement(desc, 7, Boolean.serializer().nullable, `value`.isCashRegisterOpen)
            output.encodeNullableSerializableElement(desc, 8, Boolean.serializer().nullable, `value`.hasCashRegister)
            output.encodeNullableSerializableElement(desc, 9, Boolean.serializer().nullable, `value`.isCashRegisterAdmin)
            output.encodeNullableSerializableElement(desc, 10, String.serializer().nullable, `value`.emailAddress)
            output.encodeNullableSerializableElement(desc, 11, String.serializer().nullable, `value`.imageUrlTemplate)
            output.encodeNullableSerializableElement(desc, 12, Boolean.serializer().nullable, `value`.isUsesVat)
            output.encodeNullableSerializableElement(desc, 13, Double.serializer().nullable, `value`.defaultVatPercentage)
            output.encodeNullableSerializableElement(desc, 14, ListSerializer(Double.serializer()).nullable, `value`.allowedVATPercentages)
            output.encodeNullableSerializableElement(desc, 15, ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable, `value`.availableTaxCodes)
            output.encodeNullableSerializableElement(desc, 16, String.serializer().nullable, `value`.defaultTaxCode)
            output.encodeNullableSerializableElement(desc, 17, String.serializer().nullable, `value`.vatNumber)
            output.encodeNullableSerializableElement(desc, 18, Long.serializer().nullable, `value`.cashDenominatorRoundingHint)
            output.encodeNullableSerializableElement(desc, 19, Int.serializer().nullable, `value`.countryCallingCode)
            output.encodeNullableSerializableElement(desc, 20, String.serializer().nullable, `value`.terminalLocale)
            output.encodeNullableSerializableElement(desc, 21, String.serializer().nullable, `value`.countryId)
            output.encodeNullableSerializableElement(desc, 22, SetSerializer(String.serializer()).nullable, `value`.betaFeatures)
            output.encodeNullableSerializableElement(desc, 23, SetSerializer(String.serializer()).nullable, `value`.features)
            output.encodeNullableSerializableElement(desc, 24, app.user2.Access2.AccessSerializer.nullable, `value`.access)
            output.encodeNullableSerializableElement(desc, 25, app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable, `value`.organizationSettings)
            // userUUID is non-null and is written as a plain string. The decoder expects this at
            // index 26.
            output.encodeStringElement(desc, 26, `value`.userUUID)
            output.encodeNullableSerializableElement(desc, 27, String.serializer().nullable, `value`.organizationUUID)
            // isNeedKyc and isNeedDocUpload are mutable, so what is written is their value at the
            // moment serialize runs.
            output.encodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, `value`.isNeedKyc)
            output.encodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, `value`.isNeedDocUpload)
            output.encodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, `value`.isShowAdvance)
            output.encodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, `value`.enabledPaymentTypes)
            output.encodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, `value`.isGetStartedList)
            output.encodeNullableSerializableElement(desc, 33, String.serializer().nullable, `value`.gratuityAmountMaxPercentage)
            output.encodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, `value`.manualAppEvents)
            output.encodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, `value`.taxationMode)
            output.encodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, `value`.taxationType)
            output.encodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, `value`.refundsEnabled)
            // The structure is ended only after all 38 elements, in index order. This is the order
            // the sequential branch of deserialize reads them back in.
            output.endStructure(desc)
        }
    }
}
