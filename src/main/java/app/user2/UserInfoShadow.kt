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
 * The annotation makes the companion object the serializer for UserInfoShadow, so any format that
 * looks up this class's serializer uses the hand-written descriptor below. Stored keys therefore
 * come from the addElement strings, not from property names. Renaming a Kotlin property leaves the
 * stored key unchanged, while editing a key string changes what is read and written. Only
 * timeZoneId and userUUID lack defaults, and every other property defaults to null; deserialize
 * relies on this when it passes null for absent keys.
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
         * The descriptor is built once, when the companion is initialized, and declares 38
         * elements. Several things must all agree: that count, the number of addElement calls, the
         * childSerializers array, the constructor argument order, and the indices 0 to 37 used in
         * deserialize and serialize. An element's index is simply its position in the addElement
         * sequence. Passing this lets the descriptor obtain each element's own descriptor from
         * childSerializers. Its serial name is the one reported in MissingFieldException.
         */
        override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.torlatro.sdk.core.user.shadow.UserInfoShadow", this, 38)
                .apply { addElement("PUBLIC_NAME", true)
                // Index 1 fills the username property, so the stored key and the property name
                // differ here. Any change must keep index 1 in step across the descriptor,
                // childSerializers, both decode paths and serialize.
                addElement("USER_FULL_NAME", true)
                addElement("ORGANIZATION_NAME", true)
                addElement("IS_OWNER_ACCOUNT", true)
                // Index 4 is one of exactly two required elements (false). It matches the non-null
                // timeZoneId property, which has no default, and deserialize throws
                // MissingFieldException when this key never arrives.
                addElement("TIME_ZONE_ID", false)
                addElement("CASH_DENOMINATORS", true)
                addElement("CURRENCY", true)
                addElement("IS_CASH_REGISTER_OPEN", true)
                addElement("HAS_CASH_REGISTER", true)
                addElement("IS_CASH_REGISTER_ADMIN", true)
                addElement("EMAIL_ADDRESS", true)
                addElement("IMAGE_URL_TEMPLATE", true)
                // USES_VAT at index 12 fills isUsesVat; when tracing a key, follow its index
                // rather than trying to match names.
                addElement("USES_VAT", true)
                addElement("DEFAULT_VAT_PERCENTAGE", true)
                addElement("ALLOWED_VAT_PERCENTAGES", true)
                // TAX_CODES at index 15 fills availableTaxCodes, a list read and written with the
                // named TaxCodeSerializer object.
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
                // Index 26 is the second required element. It pairs with the non-null userUUID
                // property and with decodeStringElement and encodeStringElement, which handle a
                // plain, non-nullable string.
                addElement("USER_UUID", false)
                addElement("ORGANIZATION_UUID", true)
                addElement("NEED_KYC", true)
                // NEEDS_DOC_UPLOAD at index 29 fills the isNeedDocUpload property.
                addElement("NEEDS_DOC_UPLOAD", true)
                addElement("SHOW_ADVANCE", true)
                addElement("ENABLED_PAYMENT_TYPES", true)
                // HAS_GET_STARTED_LIST at index 32 fills isGetStartedList.
                addElement("HAS_GET_STARTED_LIST", true)
                addElement("GRATUITY_AMOUNT_MAX_PERCENTAGE", true)
                addElement("MANUAL_APP_EVENTS", true)
                addElement("TAXATION_MODE", true)
                addElement("TAXATION_TYPE", true)
                // Index 37 is the last element. Adding a field means appending an addElement call
                // here, an entry at the same position in childSerializers, a branch in both decode
                // paths, an encode call and a constructor argument, because all of them count from
                // the same order.
                addElement("REFUNDS_ENABLED", true) }

        /**
         * Returns one serializer per element in index order, so entry n must describe the same
         * type as descriptor element n; a shifted entry gives the descriptor the wrong element
         * shape. The .nullable wrapper marks 36 of the entries; the two without it sit at index 4
         * (TimeZoneId) and index 26 (String), matching the two required elements.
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
         * Reads one object into 38 nullable locals, one per element, then checks the two required
         * ones and calls the constructor. The format picks the path: either sequential, with all
         * elements in index order, or keyed, where decodeElementIndex reports which element comes
         * next, in any order, and elements may be missing.
         */
        override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): app.user2.UserInfoShadow {
            val desc = descriptor
            // beginStructure opens the object; every decode call until endStructure must go
            // through input and use this same descriptor.
            val input = decoder.beginStructure(desc)
            // Every local starts as null, so after decoding, null means either that the key was
            // absent or that it held an explicit null. For the optional fields both cases end the
            // same way, because the matching constructor defaults are also null.
            var publicName: String? = null
            var username: String? = null
            var organizationName: String? = null
            var isOwnerAccount: Boolean? = null
            // This local is nullable even though the property is not, so that a missing
            // TIME_ZONE_ID can be detected after decoding without inventing a placeholder value.
            var timeZoneId: com.torlatro.android.entities.TimeZoneId? = null
            var cashDenominators: List<Long>? = null
            var currency: com.torlatro.android.entities.CurrencyId? = null
            var isCashRegisterOpen: Boolean? = null
            var hasCashRegister: Boolean? = null
            var isCashRegisterAdmin: Boolean? = null
            var emailAddress: String? = null
            var imageUrlTemplate: String? = null
            var isUsesVat: Boolean? = null
            var defaultVatPercentage: Double? = null
            var allowedVATPercentages: List<Double>? = null
            var availableTaxCodes: List<app.user2.TaxCodeDto>? = null
            var defaultTaxCode: String? = null
            var vatNumber: String? = null
            var cashDenominatorRoundingHint: Long? = null
            var countryCallingCode: Int? = null
            var terminalLocale: String? = null
            var countryId: String? = null
            var betaFeatures: Set<String>? = null
            var features: Set<String>? = null
            var access: app.user2.Access2? = null
            var organizationSettings: app.user2.OrganizationSettingsDto? = null
            // Likewise for USER_UUID: decodeStringElement never returns null, so null here can
            // only mean the key never arrived.
            var userUUID: String? = null
            var organizationUUID: String? = null
            var isNeedKyc: Boolean? = null
            var isNeedDocUpload: Boolean? = null
            var isShowAdvance: Boolean? = null
            var enabledPaymentTypes: List<String>? = null
            var isGetStartedList: Boolean? = null
            var gratuityAmountMaxPercentage: String? = null
            var manualAppEvents: Map<String, String>? = null
            var taxationMode: com.torlatro.android.entities.TaxationMode? = null
            var taxationType: com.torlatro.android.entities.TaxationType? = null
            var refundsEnabled: Boolean? = null
            // This is true only when the format promises to supply all 38 elements in index order.
            // Each element is then read exactly once without asking for an index, and null is
            // passed as the previous value because nothing has been read yet.
            if (input.decodeSequentially()) {
                publicName = input.decodeNullableSerializableElement(desc, 0, String.serializer().nullable, null)
                username = input.decodeNullableSerializableElement(desc, 1, String.serializer().nullable, null)
                organizationName = input.decodeNullableSerializableElement(desc, 2, String.serializer().nullable, null)
                isOwnerAccount = input.decodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, null)
                // Unlike its neighbours, index 4 uses decodeSerializableElement with the
                // non-nullable TimeZoneId serializer, matching entry 4 of childSerializers. Keep
                // both decode paths, serialize and childSerializers consistent if its type
                // changes.
                timeZoneId = input.decodeSerializableElement(desc, 4, kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(), null)
                cashDenominators = input.decodeNullableSerializableElement(desc, 5, ListSerializer(Long.serializer()).nullable, null)
                // serializer<T>() resolves the serializer from the reified type at the call.
                // CurrencyId, TimeZoneId and the two taxation types are found this way, while the
                // DTO-typed elements use named serializer objects.
                currency = input.decodeNullableSerializableElement(desc, 6, kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable, null)
                isCashRegisterOpen = input.decodeNullableSerializableElement(desc, 7, Boolean.serializer().nullable, null)
                hasCashRegister = input.decodeNullableSerializableElement(desc, 8, Boolean.serializer().nullable, null)
                isCashRegisterAdmin = input.decodeNullableSerializableElement(desc, 9, Boolean.serializer().nullable, null)
                emailAddress = input.decodeNullableSerializableElement(desc, 10, String.serializer().nullable, null)
                imageUrlTemplate = input.decodeNullableSerializableElement(desc, 11, String.serializer().nullable, null)
                isUsesVat = input.decodeNullableSerializableElement(desc, 12, Boolean.serializer().nullable, null)
                defaultVatPercentage = input.decodeNullableSerializableElement(desc, 13, Double.serializer().nullable, null)
                allowedVATPercentages = input.decodeNullableSerializableElement(desc, 14, ListSerializer(Double.serializer()).nullable, null)
                // The list's element serializer is the named TaxCodeSerializer object rather than
                // one looked up by type, so this entry must stay identical to childSerializers
                // entry 15 and to the call at serialize index 15.
                availableTaxCodes = input.decodeNullableSerializableElement(desc, 15, ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable, null)
                defaultTaxCode = input.decodeNullableSerializableElement(desc, 16, String.serializer().nullable, null)
                vatNumber = input.decodeNullableSerializableElement(desc, 17, String.serializer().nullable, null)
                cashDenominatorRoundingHint = input.decodeNullableSerializableElement(desc, 18, Long.serializer().nullable, null)
                countryCallingCode = input.decodeNullableSerializableElement(desc, 19, Int.serializer().nullable, null)
                terminalLocale = input.decodeNullableSerializableElement(desc, 20, String.serializer().nullable, null)
                countryId = input.decodeNullableSerializableElement(desc, 21, String.serializer().nullable, null)
                // SetSerializer builds a set, so duplicate entries in the input collapse. For
                // example, ["A", "A", "B"] yields a two-element set.
                betaFeatures = input.decodeNullableSerializableElement(desc, 22, SetSerializer(String.serializer()).nullable, null)
                features = input.decodeNullableSerializableElement(desc, 23, SetSerializer(String.serializer()).nullable, null)
                access = input.decodeNullableSerializableElement(desc, 24, app.user2.Access2.AccessSerializer.nullable, null)
                organizationSettings = input.decodeNullableSerializableElement(desc, 25, app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable, null)
                // decodeStringElement reads the primitive string directly, matching the non-null
                // String.serializer() at index 26 in childSerializers.
                userUUID = input.decodeStringElement(desc, 26)
                organizationUUID = input.decodeNullableSerializableElement(desc, 27, String.serializer().nullable, null)
                isNeedKyc = input.decodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, null)
                isNeedDocUpload = input.decodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, null)
                isShowAdvance = input.decodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, null)
                enabledPaymentTypes = input.decodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, null)
                isGetStartedList = input.decodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, null)
                gratuityAmountMaxPercentage = input.decodeNullableSerializableElement(desc, 33, String.serializer().nullable, null)
                manualAppEvents = input.decodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, null)
                taxationMode = input.decodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, null)
                taxationType = input.decodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, null)
                refundsEnabled = input.decodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, null)
            } else {
                // In the keyed path, the loop runs until the decoder returns DECODE_DONE and
                // handles whatever keys arrive, in whatever order. For example, an object holding
                // only USER_UUID and then TIME_ZONE_ID runs branch 26, then branch 4, then stops,
                // leaving the other 36 locals null.
                loop@ while (true) {
                    // decodeElementIndex maps each key to its descriptor position. An index with
                    // no branch here falls to else and throws UnknownFieldException, so a
                    // descriptor element added without a matching branch fails at read time.
                    // Whether unrecognised keys are skipped or rejected is settled by the format
                    // before any index is returned.
                    when (val idx = input.decodeElementIndex(desc)) {
                        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break@loop
                        // Each branch passes the value read so far as the previous value. When a
                        // key occurs twice, the decoder may use that value for merging; otherwise
                        // the later value simply replaces the earlier one.
                        0 -> publicName = input.decodeNullableSerializableElement(desc, 0, String.serializer().nullable, publicName)
                        1 -> username = input.decodeNullableSerializableElement(desc, 1, String.serializer().nullable, username)
                        2 -> organizationName = input.decodeNullableSerializableElement(desc, 2, String.serializer().nullable, organizationName)
                        3 -> isOwnerAccount = input.decodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, isOwnerAccount)
                        4 -> timeZoneId = input.decodeSerializableElement(desc, 4, kotlinx.serialization.serializer<com.torlatro.android.entities.TimeZoneId>(), timeZoneId)
                        5 -> cashDenominators = input.decodeNullableSerializableElement(desc, 5, ListSerializer(Long.serializer()).nullable, cashDenominators)
                        6 -> currency = input.decodeNullableSerializableElement(desc, 6, kotlinx.serialization.serializer<com.torlatro.android.entities.CurrencyId>().nullable, currency)
                        7 -> isCashRegisterOpen = input.decodeNullableSerializableElement(desc, 7, Boolean.serializer().nullable, isCashRegisterOpen)
                        8 -> hasCashRegister = input.decodeNullableSerializableElement(desc, 8, Boolean.serializer().nullable, hasCashRegister)
                        9 -> isCashRegisterAdmin = input.decodeNullableSerializableElement(desc, 9, Boolean.serializer().nullable, isCashRegisterAdmin)
                        10 -> emailAddress = input.decodeNullableSerializableElement(desc, 10, String.serializer().nullable, emailAddress)
                        11 -> imageUrlTemplate = input.decodeNullableSerializableElement(desc, 11, String.serializer().nullable, imageUrlTemplate)
                        12 -> isUsesVat = input.decodeNullableSerializableElement(desc, 12, Boolean.serializer().nullable, isUsesVat)
                        13 -> defaultVatPercentage = input.decodeNullableSerializableElement(desc, 13, Double.serializer().nullable, defaultVatPercentage)
                        14 -> allowedVATPercentages = input.decodeNullableSerializableElement(desc, 14, ListSerializer(Double.serializer()).nullable, allowedVATPercentages)
                        15 -> availableTaxCodes = input.decodeNullableSerializableElement(desc, 15, ListSerializer(app.user2.TaxCodeDto.TaxCodeSerializer).nullable, availableTaxCodes)
                        16 -> defaultTaxCode = input.decodeNullableSerializableElement(desc, 16, String.serializer().nullable, defaultTaxCode)
                        17 -> vatNumber = input.decodeNullableSerializableElement(desc, 17, String.serializer().nullable, vatNumber)
                        18 -> cashDenominatorRoundingHint = input.decodeNullableSerializableElement(desc, 18, Long.serializer().nullable, cashDenominatorRoundingHint)
                        19 -> countryCallingCode = input.decodeNullableSerializableElement(desc, 19, Int.serializer().nullable, countryCallingCode)
                        20 -> terminalLocale = input.decodeNullableSerializableElement(desc, 20, String.serializer().nullable, terminalLocale)
                        21 -> countryId = input.decodeNullableSerializableElement(desc, 21, String.serializer().nullable, countryId)
                        22 -> betaFeatures = input.decodeNullableSerializableElement(desc, 22, SetSerializer(String.serializer()).nullable, betaFeatures)
                        23 -> features = input.decodeNullableSerializableElement(desc, 23, SetSerializer(String.serializer()).nullable, features)
                        24 -> access = input.decodeNullableSerializableElement(desc, 24, app.user2.Access2.AccessSerializer.nullable, access)
                        25 -> organizationSettings = input.decodeNullableSerializableElement(desc, 25, app.user2.OrganizationSettingsDto.OrganizationSettingsSerializer.nullable, organizationSettings)
                        // USER_UUID takes no previous value, so a repeated key just overwrites the
                        // earlier string.
                        26 -> userUUID = input.decodeStringElement(desc, 26)
                        27 -> organizationUUID = input.decodeNullableSerializableElement(desc, 27, String.serializer().nullable, organizationUUID)
                        28 -> isNeedKyc = input.decodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, isNeedKyc)
                        29 -> isNeedDocUpload = input.decodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, isNeedDocUpload)
                        30 -> isShowAdvance = input.decodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, isShowAdvance)
                        31 -> enabledPaymentTypes = input.decodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, enabledPaymentTypes)
                        32 -> isGetStartedList = input.decodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, isGetStartedList)
                        33 -> gratuityAmountMaxPercentage = input.decodeNullableSerializableElement(desc, 33, String.serializer().nullable, gratuityAmountMaxPercentage)
                        34 -> manualAppEvents = input.decodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, manualAppEvents)
                        35 -> taxationMode = input.decodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, taxationMode)
                        36 -> taxationType = input.decodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, taxationType)
                        // The last branch mirrors addElement index 37; a new element needs a
                        // branch after this one, before else.
                        37 -> refundsEnabled = input.decodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, refundsEnabled)
                        else -> throw kotlinx.serialization.UnknownFieldException(idx)
                    }
                }
            }
            // The structure is closed on both paths before validation, so the required-field check
            // below sees the result of a fully consumed object.
            input.endStructure(desc)
            // TIME_ZONE_ID and USER_UUID have no default and must be present
            if (timeZoneId == null || userUUID == null) {
                // The list names only the keys that are absent, in index order. With TIME_ZONE_ID
                // missing and USER_UUID present it is [TIME_ZONE_ID]; with both missing it is
                // [TIME_ZONE_ID, USER_UUID]. The names reported are the descriptor keys, not the
                // property names.
                throw kotlinx.serialization.MissingFieldException(
                    listOfNotNull(if (timeZoneId == null) "TIME_ZONE_ID" else null, if (userUUID == null) "USER_UUID" else null),
                    desc.serialName
                )
            }
            // The arguments are positional and must follow the primary constructor's property
            // order, which is the same as the element index order. After the check above, timeZoneId and
            // userUUID are known to be non-null.
            return UserInfoShadow(publicName, username, organizationName, isOwnerAccount, timeZoneId, cashDenominators, currency, isCashRegisterOpen, hasCashRegister, isCashRegisterAdmin, emailAddress, imageUrlTemplate, isUsesVat, defaultVatPercentage, allowedVATPercentages, availableTaxCodes, defaultTaxCode, vatNumber, cashDenominatorRoundingHint, countryCallingCode, terminalLocale, countryId, betaFeatures, features, access, organizationSettings, userUUID, organizationUUID, isNeedKyc, isNeedDocUpload, isShowAdvance, enabledPaymentTypes, isGetStartedList, gratuityAmountMaxPercentage, manualAppEvents, taxationMode, taxationType, refundsEnabled)
        }

        /**
         * Writes all 38 elements in index order, including optional ones that are null. This code
         * never consults shouldEncodeElementDefault, so nulls are handed to the encoder every
         * time, and whether they appear in the output is up to the format. What is written here
         * can be read back by deserialize through either path.
         */
        override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: app.user2.UserInfoShadow) {
            val desc = descriptor
            // Every encode call must go through this output and use the same descriptor until
            // endStructure at the end.
            val output = encoder.beginStructure(desc)
            // Each optional element uses the same .nullable serializer as its childSerializers
            // entry, so a null property is encoded as a null value rather than being skipped.
            output.encodeNullableSerializableElement(desc, 0, String.serializer().nullable, `value`.publicName)
            output.encodeNullableSerializableElement(desc, 1, String.serializer().nullable, `value`.username)
            output.encodeNullableSerializableElement(desc, 2, String.serializer().nullable, `value`.organizationName)
            output.encodeNullableSerializableElement(desc, 3, Boolean.serializer().nullable, `value`.isOwnerAccount)
            // TIME_ZONE_ID is written with the plain, non-nullable serializer, because the
            // property can never be null.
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
            // encodeStringElement is the counterpart of decodeStringElement at index 26; changing
            // either one means changing the other and childSerializers entry 26.
            output.encodeStringElement(desc, 26, `value`.userUUID)
            output.encodeNullableSerializableElement(desc, 27, String.serializer().nullable, `value`.organizationUUID)
            output.encodeNullableSerializableElement(desc, 28, Boolean.serializer().nullable, `value`.isNeedKyc)
            output.encodeNullableSerializableElement(desc, 29, Boolean.serializer().nullable, `value`.isNeedDocUpload)
            output.encodeNullableSerializableElement(desc, 30, Boolean.serializer().nullable, `value`.isShowAdvance)
            output.encodeNullableSerializableElement(desc, 31, ListSerializer(String.serializer()).nullable, `value`.enabledPaymentTypes)
            output.encodeNullableSerializableElement(desc, 32, Boolean.serializer().nullable, `value`.isGetStartedList)
            output.encodeNullableSerializableElement(desc, 33, String.serializer().nullable, `value`.gratuityAmountMaxPercentage)
            output.encodeNullableSerializableElement(desc, 34, MapSerializer(String.serializer(), String.serializer()).nullable, `value`.manualAppEvents)
            output.encodeNullableSerializableElement(desc, 35, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationMode>().nullable, `value`.taxationMode)
            output.encodeNullableSerializableElement(desc, 36, kotlinx.serialization.serializer<com.torlatro.android.entities.TaxationType>().nullable, `value`.taxationType)
            // Index 37 is the last element encoded; any element appended to the descriptor needs
            // its call added after this one.
            output.encodeNullableSerializableElement(desc, 37, Boolean.serializer().nullable, `value`.refundsEnabled)
            // Closing the structure ends the object, so all element writes must come before this
            // call.
            output.endStructure(desc)
        }
    }
}
