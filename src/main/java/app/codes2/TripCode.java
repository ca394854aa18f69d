/*
 * Splits a packed trip code into a payment status, an optional subtype and an optional party, and
 * rebuilds the code string from them. Absent parts are null.
 */
package app.codes2;

public final class TripCode {
    private final PaymentStatus2 type;
    private final PxmType subtype;
    private final Party qualifier;

    public TripCode(final PaymentStatus2 type, final PxmType subtype, final Party qualifier) {
        this.type = type;
        this.subtype = subtype;
        this.qualifier = qualifier;
    }

    /**
     * Each step matches a code at the start of what the previous step left. "PFRC" gives PF, then
     * R from "RC", then C. A waiting status such as "PG" stops after two letters, and a
     * non-receipt subtype stops before the party. A part that matches nothing throws
     * IllegalArgumentException.
     */
    public static TripCode parse(final String input) {
        final PaymentStatus2 status = Coded.CodeLookup.findByCode(PaymentStatus2.values(), input);
        final PxmType subtype = status.isProcessed() ? Coded.CodeLookup.findByCode(PxmType.values(), input.substring(status.getCode().length())) : null;
        final Party qualifier = subtype != null && subtype.isReceipt() ? Coded.CodeLookup.findByCode(Party.values(),
                input.substring(status.getCode().length() + subtype.getCode().length())) : null;

        return new TripCode(status, subtype, qualifier);
    }

    public PxmType getSubtype() {
        return subtype;
    }

    public PaymentStatus2 getType() {
        return type;
    }

    public Party getQualifier() {
        return qualifier;
    }

    public boolean hasSubtype() {
        return subtype != null;
    }

    public boolean hasQualifier() {
        return qualifier != null;
    }

    @Override
    public String toString() {
        // Absent parts add nothing, so the output is the codes parse consumed; any extra trailing
        // characters in the input are not reproduced.
        return new StringBuilder(getType().getCode())
                .append(hasSubtype() ? getSubtype().getCode() : "")
                .append(hasQualifier() ? getQualifier().getCode() : "")
                .toString();
    }
}
