/*
 * Decodes a full user config answer with the app's JSON parser and maps its payload to the SDK's
 * UserConfig, then reads back the mapped fields. The first test covers hashes, enums, unknown
 * payment types, tax codes, access and settings with missing parts. The second shows that dropping
 * a required field makes decoding fail and names that field.
 */
package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.network.ClientHolderKt;
import com.torlatro.android.entities.CountryId;
import com.torlatro.android.entities.CurrencyId;
import com.torlatro.android.entities.PaymentType;
import com.torlatro.android.entities.UserConfig;
import com.torlatro.android.entities.UserInfo;
import java.math.BigDecimal;
import java.util.Arrays;
import kotlinx.serialization.MissingFieldException;
import org.junit.Test;

/** The user config answer as the merchant config module reads it: decoded, then mapped. */
public class UserConfigMapperTest {

    /**
     * Lists two payment types, one of them not a known enum name, and leaves out NEED_DOC_UPLOAD,
     * EMONEY access and receipt settings, which the mapping must default.
     */
    private static final String USER_INFO = "{\"TIME_ZONE_ID\":\"UTC\",\"USER_UUID\":\"u-1\","
            + "\"ORGANIZATION_UUID\":\"o-1\",\"TERMINAL_LOCALE\":\"sv_SE\",\"COUNTRY_ID\":\"SE\","
            + "\"CURRENCY\":\"SEK\",\"NEED_KYC\":true,\"ENABLED_PAYMENT_TYPES\":[\"CARD\",\"NOPE\"],"
            + "\"TAX_CODES\":[{\"code\":\"S1\",\"name\":\"Standard\",\"percentage\":25.0}],"
            + "\"ACCESS\":{\"INVOICE\":\"WRITE\"},\"ORGANIZATION_SETTINGS\":{\"invoice\":{\"enabled\":true}}}";

    private static UserConfigJsonShadow decode(String userInfo) {
        // Wraps the user info in a full answer with hashes h1 and h2 and a transaction config
        // giving SEK card payments a minimum of 100.
        String json = "{\"RESPONSE_CODE\":200,\"PAYLOAD\":{\"USER_INFO\":" + userInfo
                + ",\"USER_INFO_HASH\":\"h1\",\"TRANSACTION_CONFIG_HASH\":\"h2\",\"TRANSACTION_CONFIG\":"
                + "{\"ENTRIES\":{\"SEK\":{\"CARD\":{\"MIN_TRANSACTION_AMOUNT\":100}}},\"NAMES\":[\"AIR\"]}}}";
        // Decodes with the app's shared JSON parser, so that parser's own settings apply.
        return ClientHolderKt.getJsonParser().decodeFromString(UserConfigJsonShadow.Companion.serializer(), json);
    }

    @Test
    public void answerIsDecodedAndMapped() {
        UserConfig config = new UserConfigMapper().toUserConfig(decode(USER_INFO).getPayload());
        UserInfo info = config.getUserInfo();

        assertEquals("h1", config.getUserInfoHash());
        assertEquals("h2", config.getTransactionConfigHash());
        assertEquals("u-1", info.getUserUUID());
        assertEquals(CountryId.SE, info.getCountryId());
        assertEquals(CurrencyId.SEK, info.getCurrency());
        assertTrue(info.isNeedKyc());
        // An absent NEED_DOC_UPLOAD maps to false, just as absent access and settings parts map to
        // null below.
        assertFalse(info.isNeedDocUpload());
        // An unrecognised payment type name becomes UNKNOWN instead of failing the decode.
        assertEquals(Arrays.asList(PaymentType.CARD, PaymentType.UNKNOWN), info.getEnabledPaymentTypes());
        assertEquals(BigDecimal.valueOf(25.0), info.getAvailableTaxCodes().get(0).getPercentage());
        assertEquals("WRITE", info.getAccess().getInvoice());
        assertNull(info.getAccess().getEMoney());
        assertTrue(info.getOrganizationSettings().getInvoiceSettings().isEnabled());
        assertNull(info.getOrganizationSettings().getReceiptSettings());
        assertEquals(Long.valueOf(100), config.getTransactionConfig().getConfigByCurrency()
                .get(CurrencyId.SEK).get("CARD").getMinTransactionAmount());
        // The answer carries no value, so the mapped config reads zero.
        assertEquals(0L, config.getTransactionConfig().getValue());
    }

    @Test
    public void userInfoWithoutUserUuidIsRejectedByName() {
        try {
            // Removing the USER_UUID pair together with its trailing comma keeps the JSON
            // well-formed.
            decode(USER_INFO.replace("\"USER_UUID\":\"u-1\",", ""));
            fail("decoded without USER_UUID");
        } catch (MissingFieldException e) {
            assertEquals(Arrays.asList("USER_UUID"), e.getMissingFields());
        }
    }
}
