/*
 * Parses an approved EMV payment from JSON, then copies it with a new card payment UUID. The test
 * checks that the copy carries the new UUID and keeps the signature flags, the cardholder
 * verification method and the payment method code from the parsed payload.
 */
package cardreader.payment.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cardpayment.ApprovedPayload;
import json.JsonObject2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An approved payment copied with the backend's card payment UUID. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovedPayloadCopyTest {

    @Test
    public void copyKeepsSignatureFlagsVerificationMethodAndMxPaymentMethod() {
        ApprovedPayload approved = new EmvPaymentParser().parse(new JsonObject2("{\"EMV_PROTOCOL_STATE\":\"DONE\","
                + "\"AMOUNT\":2340,\"EMV_CONVERSATION_RESULT\":\"APPROVED\",\"SIGNATURE_OPTIONAL\":true,"
                + "\"SIGNATURE_PERMISSIVE\":true,\"CARDHOLDER_VERIFICATION_METHOD\":\"PIN\",\"MX_PAYMENT_METHOD\":3}"));
        // The copy is given only the UUID, so every other field asserted below has to come over
        // from approved.
        ApprovedPayload copy = JsonUtilsKtKt.copyWithUuid(approved, "uuid-1");
        assertEquals("uuid-1", copy.getCardPaymentUUID());
        assertTrue(copy.getSignatureOptional() && copy.getSignaturePermissive());
        assertEquals("PIN", copy.getCardholderVerificationMethod());
        assertEquals(Integer.valueOf(3), copy.getMxPaymentMethodCode());
    }
}
