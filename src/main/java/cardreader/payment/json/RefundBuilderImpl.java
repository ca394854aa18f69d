/*
 * Builds the JSON request string for a refund. The constructor adds app, device and GPS fields to
 * the payload. Callers then set the refund amount and the identifier of the original card payment.
 * build() nests the collected transaction references under "REFERENCES" and serializes the result.
 */
package cardreader.payment.json;

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;

import device.DeviceInfo;
import device.SystemInfo;
import json.JsonObject2;
import app.remote.PayloadFieldsKt;
import session.SessionInfo;

public final class RefundBuilderImpl implements AmountRequestBuilder
{

    /**
     * Holds the amount and the payment id directly, unlike the references.
     */
    public final JsonObject2 payload;
    public final JsonObject2 references;

    public RefundBuilderImpl(final DeviceInfo deviceInfo, final SystemInfo systemInfo, final SessionInfo sessionInfo)
    {
        this.payload = new JsonObject2();
        PayloadFieldsKt.putAppInfo(this.payload, deviceInfo);
        PayloadFieldsKt.putDeviceInfo(this.payload, systemInfo);
        PayloadFieldsKt.putGpsCoordinates(this.payload, sessionInfo);
        this.references = new JsonObject2();
    }

    @Override
    public AmountRequestBuilder withReference(final TransactionReference transactionReference)
    {
        // The reference fills references, which build() later attaches to the payload.
        transactionReference.writeTo(references);
        return this;
    }

    @Override
    public String build()
    {
        payload.put("REFERENCES", references);
        return payload.toString();
    }

    @Override
    public AmountRequestBuilder withAmount(final long amount)
    {
        // Stored as a long, so the caller must pass the amount already in the integer unit the
        // receiver expects.
        this.payload.putLong("REFUND_AMOUNT", amount);
        return this;
    }

    @Override
    public AmountRequestBuilder withId(final String id)
    {
        // The original payment's id sits at the top level of the payload, not inside references.
        this.payload.put("CARD_PAYMENT_UUID", id);
        return this;
    }
}
