/*
 * Maps each fare-message field kind to the one-letter code that starts its segment.
 * FareField.parse looks up exactly one character.
 */
package app.codes2;

public enum FieldType implements Coded {
    FIELD_FARE_INFO("F"),
    FIELD_PAYMENT_INFO("K"),
    FIELD_SUPPLEMENTAL_FARE("E"),
    FIELD_VAT_RATE("V");

    private final String code;

    FieldType(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
