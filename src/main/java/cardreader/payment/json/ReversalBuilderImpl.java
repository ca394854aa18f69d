/*
 * Builds the JSON request string that reverses a transaction. The constructor fills the payload
 * with app, GPS and device fields. Callers add the reader identifier and a reversal reason to the
 * payload, and the transaction reference and a local UUID to a separate references object. build()
 * nests references under "REFERENCES" and serializes the payload.
 */
package cardreader.payment.json;

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;

import java.util.UUID;

import device.DeviceInfo;
import device.SystemInfo;
import json.JsonObject2;
import app.remote.PayloadFieldsKt;
import session.SessionInfo;

public final class ReversalBuilderImpl implements TransactionRequestBuilder
{
    public final JsonObject2 payload;
    /**
     * Filled by withReference and withUuid, and merged into payload only inside build().
     */
    public final JsonObject2 references;

    public ReversalBuilderImpl(final DeviceInfo deviceInfo, final SystemInfo systemInfo, final SessionInfo sessionInfo)
    {
        this.payload = new JsonObject2();
        PayloadFieldsKt.putAppInfo(this.payload, deviceInfo);
        PayloadFieldsKt.putGpsCoordinates(this.payload, sessionInfo);
        PayloadFieldsKt.putDeviceInfo(this.payload, systemInfo);
        this.references = new JsonObject2();
    }

    @Override
    public TransactionRequestBuilder withReference(final TransactionReference transactionReference)
    {
        // The reference serializes its own fields into references.
        transactionReference.writeTo(references);
        return this;
    }

    @Override
    public TransactionRequestBuilder withIdentifier(final String readerIdentifier)
    {
        payload.putOpt("READER_IDENTIFIER", readerIdentifier);
        return this;
    }

    @Override
    public String build()
    {
        // Calling build() before the reference and UUID are set leaves them out of the returned
        // string.
        payload.put("REFERENCES", references);
        return payload.toString();
    }

    @Override
    public TransactionRequestBuilder withUuid(final UUID uuid)
    {
        // The UUID is stored in its string form, the same way as in the other builders.
        this.references.put("localUUID", uuid.toString());
        return this;
    }

    @Override
    public TransactionRequestBuilder withReason(final String reason)
    {
        // The reason goes into the top-level payload, next to the reader identifier.
        payload.putOpt("REVERSAL_REASON", reason);
        return this;
    }
}
