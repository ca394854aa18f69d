/*
 * Checks which terms text and links TermsModuleKt.createTermsTexts builds for a merchant's
 * country. termsFor makes a test user of the given country with EUR as the currency and passes it
 * in with the application context, so the tests differ only in country. Expected values are read
 * from string resources, so the checks do not depend on the wording of the texts.
 */
package terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.cyridor.dispatch.R;
import com.torlatro.android.entities.CountryId;
import com.torlatro.android.entities.CurrencyId;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.user.TestUsers;
import ui.activation.LinkType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermsProviderTest {

    private static TermsTexts termsFor(CountryId country) {
        Context context = RuntimeEnvironment.getApplication();
        return TermsModuleKt.createTermsTexts(TermsTexts.Instance,
                TestUsers.module(TestUsers.userInfo(country, CurrencyId.EUR), null), context);
    }

    @Test
    public void usMerchantsGetTheirOwnTextAndOnlyAReadMoreLink() {
        Context context = RuntimeEnvironment.getApplication();
        TermsTexts terms = termsFor(CountryId.US);

        assertEquals(context.getString(R.string.termsTextUs), terms.getTermsText());
        Map<LinkType, String> links = terms.getLinks();
        assertEquals(context.getString(R.string.readMoreUs), links.get(LinkType.READ_MORE));
        // The US map has no general terms entry, unlike the French one.
        assertNull(links.get(LinkType.GENERAL_TERMS));
    }

    @Test
    public void frenchMerchantsGetTheFrenchTermsLinks() {
        Context context = RuntimeEnvironment.getApplication();
        TermsTexts terms = termsFor(CountryId.FR);

        // France uses the common termsText resource, not a French one, and differs from the US in
        // its links.
        assertEquals(context.getString(R.string.termsText), terms.getTermsText());
        assertEquals(context.getString(R.string.generalTermsFr), terms.getLinks().get(LinkType.GENERAL_TERMS));
        // Only the presence of the privacy link is checked, not its value.
        assertNotNull(terms.getLinks().get(LinkType.PRIVACY_TERMS));
    }

    @Test
    public void otherCountriesHaveNoTermsLinks() {
        // Poland stands for a country with neither the US nor the French set, so both lookups
        // return null.
        Map<LinkType, String> links = termsFor(CountryId.PL).getLinks();
        assertNull(links.get(LinkType.READ_MORE));
        assertNull(links.get(LinkType.PAYMENT_TERMS));
    }
}
