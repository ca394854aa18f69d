/*
 * Republishes the app's R.string ids for terms texts under resources.TermsStrings. Per-language
 * constants share a stem, such as generalTerms or readMore, plus a two-letter suffix: De, Es, Fr,
 * Gb or It. The terms detail, link and text each have a plain form and a Us form.
 */
package resources;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TermsStrings {
    /**
     * Nothing here maps a language to its field; the caller chooses, say, generalTermsFr over
     * generalTermsDe. A new language needs one string resource and one constant per stem.
     */
    public static final int generalTermsDe = com.cyridor.dispatch.R.string.generalTermsDe;
    public static final int generalTermsEs = com.cyridor.dispatch.R.string.generalTermsEs;
    public static final int generalTermsFr = com.cyridor.dispatch.R.string.generalTermsFr;
    public static final int generalTermsGb = com.cyridor.dispatch.R.string.generalTermsGb;
    public static final int generalTermsIt = com.cyridor.dispatch.R.string.generalTermsIt;
    public static final int paymentTermsDe = com.cyridor.dispatch.R.string.paymentTermsDe;
    public static final int paymentTermsEs = com.cyridor.dispatch.R.string.paymentTermsEs;
    public static final int paymentTermsFr = com.cyridor.dispatch.R.string.paymentTermsFr;
    public static final int paymentTermsGb = com.cyridor.dispatch.R.string.paymentTermsGb;
    public static final int paymentTermsIt = com.cyridor.dispatch.R.string.paymentTermsIt;
    public static final int privacyTermsDe = com.cyridor.dispatch.R.string.privacyTermsDe;
    public static final int privacyTermsEs = com.cyridor.dispatch.R.string.privacyTermsEs;
    public static final int privacyTermsFr = com.cyridor.dispatch.R.string.privacyTermsFr;
    public static final int privacyTermsGb = com.cyridor.dispatch.R.string.privacyTermsGb;
    public static final int privacyTermsIt = com.cyridor.dispatch.R.string.privacyTermsIt;
    /**
     * readMore is the only per-language stem with a Us variant; generalTerms, paymentTerms and
     * privacyTerms stop at It.
     */
    public static final int readMoreDe = com.cyridor.dispatch.R.string.readMoreDe;
    public static final int readMoreEs = com.cyridor.dispatch.R.string.readMoreEs;
    public static final int readMoreFr = com.cyridor.dispatch.R.string.readMoreFr;
    public static final int readMoreGb = com.cyridor.dispatch.R.string.readMoreGb;
    public static final int readMoreIt = com.cyridor.dispatch.R.string.readMoreIt;
    public static final int readMoreUs = com.cyridor.dispatch.R.string.readMoreUs;
    public static final int termsDetail = com.cyridor.dispatch.R.string.termsDetail;
    public static final int termsDetailUs = com.cyridor.dispatch.R.string.termsDetailUs;
    public static final int termsLink = com.cyridor.dispatch.R.string.termsLink;
    public static final int termsLinkUs = com.cyridor.dispatch.R.string.termsLinkUs;
    public static final int termsText = com.cyridor.dispatch.R.string.termsText;
    public static final int termsTextUs = com.cyridor.dispatch.R.string.termsTextUs;
}
