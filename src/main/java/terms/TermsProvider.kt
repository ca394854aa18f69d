/*
 * Picks terms strings by the user's country. Each getter reads userModule.getCountryId() again, so
 * a change shows on the next call. US has its own main terms text, link and detail resources, and
 * every other country shares the defaults. The four link texts exist only for a fixed set of
 * countries and are null elsewhere. getLinks gathers them into a map keyed by LinkType.
 */
package terms

import android.content.Context
import app.user.UserModule
import com.torlatro.android.entities.CountryId
import resources.TermsStrings
import ui.activation.LinkType

class TermsProvider(
    private val userModule: UserModule,
    private val context: Context
) : TermsTexts {
    override fun getTermsText(): String {
        return context.getString(
            if (userModule.getCountryId() == CountryId.US)
                TermsStrings.termsTextUs
            else
                TermsStrings.termsText
        )
    }

    /**
     * Returns the resource id, not the text, so the caller does the lookup.
     */
    override fun getTermsLinkResId(): Int {
        return if (userModule.getCountryId() == CountryId.US)
            TermsStrings.termsLinkUs
        else
            TermsStrings.termsLink
    }

    override fun getTermsDetailResId(): Int {
        return if (userModule.getCountryId() == CountryId.US)
            TermsStrings.termsDetailUs
        else
            TermsStrings.termsDetail
    }

    /**
     * All four keys are always present. For an unlisted country every value is null, and for US
     * only READ_MORE has text.
     */
    override fun getLinks(): Map<LinkType, String?> {
        return mapOf(
            LinkType.READ_MORE to getReadMoreText(),
            LinkType.GENERAL_TERMS to getGeneralTermsText(),
            LinkType.PAYMENT_TERMS to getPaymentTermsText(),
            LinkType.PRIVACY_TERMS to getPrivacyTermsText()
        )
    }

    /**
     * Covers GB, DE, FR, IT and ES; US and any other country give null without reading resources.
     */
    fun getGeneralTermsText(): String? {
        val resId: Int? = when (userModule.getCountryId()) {
            CountryId.GB -> TermsStrings.generalTermsGb
            CountryId.DE -> TermsStrings.generalTermsDe
            CountryId.FR -> TermsStrings.generalTermsFr
            CountryId.IT -> TermsStrings.generalTermsIt
            CountryId.ES -> TermsStrings.generalTermsEs
            else -> null
        }
        return resId?.let { context.getString(it) }
    }

    fun getPaymentTermsText(): String? {
        val resId: Int? = when (userModule.getCountryId()) {
            CountryId.GB -> TermsStrings.paymentTermsGb
            CountryId.DE -> TermsStrings.paymentTermsDe
            CountryId.FR -> TermsStrings.paymentTermsFr
            CountryId.IT -> TermsStrings.paymentTermsIt
            CountryId.ES -> TermsStrings.paymentTermsEs
            else -> null
        }
        return resId?.let { context.getString(it) }
    }

    fun getPrivacyTermsText(): String? {
        val resId: Int? = when (userModule.getCountryId()) {
            CountryId.GB -> TermsStrings.privacyTermsGb
            CountryId.DE -> TermsStrings.privacyTermsDe
            CountryId.FR -> TermsStrings.privacyTermsFr
            CountryId.IT -> TermsStrings.privacyTermsIt
            CountryId.ES -> TermsStrings.privacyTermsEs
            else -> null
        }
        return resId?.let { context.getString(it) }
    }

    /**
     * Unlike the other three link texts, this one also has a US entry.
     */
    fun getReadMoreText(): String? {
        val resId: Int? = when (userModule.getCountryId()) {
            CountryId.US -> TermsStrings.readMoreUs
            CountryId.GB -> TermsStrings.readMoreGb
            CountryId.DE -> TermsStrings.readMoreDe
            CountryId.FR -> TermsStrings.readMoreFr
            CountryId.IT -> TermsStrings.readMoreIt
            CountryId.ES -> TermsStrings.readMoreEs
            else -> null
        }
        return resId?.let { context.getString(it) }
    }

}
