/*
 * Assembles the JSON request string for one step of a chip-card payment exchange. The constructor
 * fills the payload with app, GPS and device fields. Chained calls then add the reader identifier,
 * the protocol state, and either signature points or a skipped-signature flag. The transaction
 * reference and a local UUID go into a separate references object. build() attaches that object
 * under "REFERENCES" and serializes the payload.
 */
package cardreader.payment.json;

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;

import java.util.List;
import java.util.UUID;

import device.DeviceInfo;
import device.SystemInfo;
import json.JsonArray;
import json.JsonObject2;
import app.remote.PayloadFieldsKt;
import kotlin.Triple;
import kotlin.TuplesKt;
import session.SessionInfo;
import app.cardpayment.SignatureStrokes;

public final class EmvPaymentBuilderImpl implements EmvStateRequestBuilder {
    /**
     * Top-level object that build() serializes; every with-call except the reference and UUID
     * calls writes directly here.
     */
    public final JsonObject2 payload;
    /**
     * Kept apart from payload and only nested into it inside build(), so reference fields should
     * be set before build is called.
     */
    public final JsonObject2 references;

    public EmvPaymentBuilderImpl(final DeviceInfo deviceInfo, final SystemInfo systemInfo, final SessionInfo sessionInfo) {
        this.payload = new JsonObject2();
        PayloadFieldsKt.putAppInfo(this.payload, deviceInfo);
        PayloadFieldsKt.putGpsCoordinates(this.payload, sessionInfo);
        PayloadFieldsKt.putDeviceInfo(this.payload, systemInfo);
        this.references = new JsonObject2();
    }

    @Override
    public EmvStateRequestBuilder withReference(final TransactionReference transactionReference) {
        // The reference serializes its own fields into references rather than into the payload.
        transactionReference.writeTo(references);
        return this;
    }

    @Override
    public EmvStateRequestBuilder withIdentifier(final String readerIdentifier) {
        payload.put("READER_IDENTIFIER", readerIdentifier);
        return this;
    }

    @Override
    public EmvStateRequestBuilder withUuid(final UUID uuid) {
        references.put("localUUID", uuid.toString());
        return this;
    }

    @Override
    public EmvStateRequestBuilder withState(final String state) {
        payload.putOpt("EMV_PROTOCOL_STATE", state);
        return this;
    }

    @Override
    public EmvStateRequestBuilder withoutSignature() {
        payload.putBoolean("SIGNATURE_SKIPPED", true);
        return this;
    }

    @Override
    public EmvStateRequestBuilder withSignature(final SignatureStrokes signatureStrokes) {
        // Points go through toJsonArray so that nested lists and triples become nested JSON arrays
        // instead of raw objects.
        payload.putOpt("SIGNATURE_POINTS", toJsonArray(signatureStrokes.getPoints()));
        return this;
    }

    /**
     * Converts List<Any> to JsonArray. Recursively.
     */
    public final <T> JsonArray toJsonArray(final List<? extends T> value) {
        final JsonArray jsonArray = new JsonArray();
        // Example: a list holding a list with Triple(1, 2, 3), followed by 4, becomes
        // [[[1,2,3]],4]; an empty list gives an empty array.
        for (final T it : value) {
            if (it instanceof List) {
                jsonArray.add(toJsonArray((List) it));
            } else if (it instanceof Triple) {
                // A point (a Triple) is expanded into its values, and those are converted again, so
                // the values may themselves be lists.
                jsonArray.add(toJsonArray(TuplesKt.toList((Triple) it)));
            } else {
                // Anything that is neither a list nor a triple is added unchanged.
                jsonArray.add(it);
            }
        }
        return jsonArray;
    }

    @Override
    public String build() {
        payload.put("REFERENCES", references);
        return payload.toString();
    }
}
