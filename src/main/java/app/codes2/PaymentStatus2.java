/*
 * Two-letter payment status codes, each starting with "P", that open a trip code.
 */
package app.codes2;

public enum PaymentStatus2 implements Coded {
    PAYMENT_WAIT("PG"),
    PAYMENT_METHOD_CHANGE("PC"),
    PAYMENT_PROCESSING_FULL("PF"),
    PAYMENT_PROCESSING_SHARED("PS"),
    PAYMENT_DEDUCTIBLE("PD"),
    PAYMENT_PROCESSING_PARTIAL("PP"),
    PAYMENT_OTHER("PO");

    private final String code;

    PaymentStatus2(final String code) {
        this.code = code;
    }

    @Override
    public final String getCode() {
        return code;
    }

    /**
     * True for every status except waiting and method change. TripCode reads a subtype only when
     * this holds.
     */
    public final boolean isProcessed() {
        return this != PAYMENT_WAIT && this != PAYMENT_METHOD_CHANGE;
    }
}
