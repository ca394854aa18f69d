/*
 * One-letter subtypes that follow a processed payment status in a trip code.
 */
package app.codes2;

public enum PxmType implements Coded {
    PXM_PERSON("P"),
    PXM_INVOICING("I"),
    PXM_DEDUCTIBLE_AMOUNT("D"),
    PXM_DEDUCTIBLE_METHOD("E"),
    PXM_RECEIPT("R"),
    PXM_DEDUCTIBLE_RECEIPT("K"),
    PXM_CARD("T");

    private final String code;

    PxmType(final String code) {
        this.code = code;
    }

    @Override
    public final String getCode() {
        return code;
    }

    /**
     * The two receipt kinds are the only ones after which TripCode reads a party letter.
     */
    public final boolean isReceipt() {
        return this == PXM_RECEIPT || this == PXM_DEDUCTIBLE_RECEIPT;
    }
}
