/*
 * Round-trips a TransactionReference through JsonObject2, checking the id key, a metadata key,
 * equality after the read-back, a null metadata value and a null input.
 */
package com.torlatro.sdk.feature.cardreader.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import json.JsonObject2;
import org.junit.Test;

/** The caller's reference travels to the backend as REFERENCES and is read back from the reply. */
public class TransactionReferenceTest {

    @Test
    public void referenceWrittenToJsonReadsBackEqual() {
        TransactionReference reference = new TransactionReference.Builder("ref-1")
                .put("ID", "7")
                .put("COMPANY", "Cabs")
                .build();
        JsonObject2 json = new JsonObject2();

        reference.writeTo(json);

        // The id is stored under apiReference and each metadata entry under its own top-level key,
        // so ID reads back as 7.
        assertEquals("ref-1", json.getString("apiReference"));
        assertEquals("7", json.getString("ID"));
        TransactionReference read = TransactionReference.fromJson(json);
        assertEquals(reference, read);
        assertEquals("ref-1", read.getId());
        assertEquals("Cabs", read.getMetadataValue("COMPANY"));
    }

    @Test
    public void nullMetadataValueIsLeftOut() {
        // A null value is not kept, so looking it up returns null just as for a missing key.
        TransactionReference reference = new TransactionReference.Builder("ref-2").put("COMPANY", null).build();

        assertNull(reference.getMetadataValue("COMPANY"));
    }

    @Test
    public void missingReferencesGiveNoReference() {
        // A null object gives null instead of throwing.
        assertNull(TransactionReference.fromJson(null));
    }
}
