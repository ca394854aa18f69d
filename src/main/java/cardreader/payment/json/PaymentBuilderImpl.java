/*
 * Builds the JSON request string for a payment that needs only references and a reader identifier.
 * The constructor fills the payload with app, GPS and device fields. withReference and withUuid
 * write into a separate references object. build() nests that object under "REFERENCES" and
 * returns the serialized payload.
 */
package cardreader.payment.json;

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;

import java.util.UUID;

import device.DeviceInfo;
import device.SystemInfo;
import json.JsonObject2;
import app.remote.PayloadFieldsKt;
import session.SessionInfo;

public final class PaymentBuilderImpl implements ReferenceRequestBuilder
{

    public final JsonObject2 payload;
    /**
     * Collected separately from payload and attached only when build() runs.
     */
    public final JsonObject2 references;

    public PaymentBuilderImpl(final DeviceInfo deviceInfo, final SystemInfo systemInfo, final SessionInfo sessionInfo)
    {
        this.payload = new JsonObject2();
        PayloadFieldsKt.putAppInfo(this.payload, deviceInfo);
        PayloadFieldsKt.putGpsCoordinates(this.payload, sessionInfo);
        PayloadFieldsKt.putDeviceInfo(this.payload, systemInfo);
        this.references = new JsonObject2();
    }

    @Override
    public ReferenceRequestBuilder withReference(final TransactionReference transactionReference)
    {
        // The reference writes its own fields into references.
        transactionReference.writeTo(references);
        return this;
    }

    @Override
    public ReferenceRequestBuilder withIdentifier(final String readerIdentifier)
    {
        payload.putOpt("READER_IDENTIFIER", readerIdentifier);
        return this;
    }

    @Override
    public String build()
    {
        // Uses the same key as the other builders, so every request carries its references in one
        // nested object.
        payload.put("REFERENCES", references);
        return payload.toString();
    }

    @Override
    public ReferenceRequestBuilder withUuid(final UUID uuid)
    {
        references.put("localUUID", uuid.toString());
        return this;
    }
}
