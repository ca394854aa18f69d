/*
 * Holds one transaction line: merchant name and code, category, base fare, tax, tip and total in
 * whole cents, a sequence number and a confirmed flag. It is parsed from and written back to nine
 * comma-separated values. A shared empty instance stands for no record and prints as an empty
 * string.
 */
package app.codes2;

import app.text.TextChecksum;

public final class TransactionRecord {
    private final String merchantName;
    private final String merchantCode;
    private final Category category;
    private final Amount2 baseFare;
    private final Amount2 tax;
    private final Amount2 tip;
    private final Amount2 total;
    private final int sequence;
    private final boolean confirmed;
    /**
     * Shared placeholder with null values and sequence -1. toString checks for it by identity, so
     * a parsed record is never treated as empty.
     */
    public static final TransactionRecord EMPTY = new TransactionRecord();

    public TransactionRecord(final String merchantName, final String merchantCode, final Category category,
                             final Amount2 baseFare, final Amount2 tax, final Amount2 tip, final Amount2 total, final int sequence,
                             final boolean confirmed) {
        this.merchantName = merchantName;
        this.merchantCode = merchantCode;
        this.category = category;
        this.baseFare = baseFare;
        this.tax = tax;
        this.tip = tip;
        this.total = total;
        this.sequence = sequence;
        this.confirmed = confirmed;
    }

    public static TransactionRecord parse(final String input) {
        // split drops trailing empty segments, so a line whose last value is empty has eight
        // segments and is rejected. Segments past the ninth are ignored.
        final String[] segments = input.split(",");

        if (segments.length < 9) {
            throw new IllegalArgumentException();
        }

        // The category is matched by longest code prefix, and amounts are whole cents, so "1250"
        // is 1250. Only a final value of 1 means confirmed; any other number is false, and
        // non-numeric text throws.
        return new TransactionRecord(
                segments[0],
                segments[1],
                Coded.CodeLookup.findByCode(Category.values(), segments[2]),
                Amount2.parse(segments[3], false),
                Amount2.parse(segments[4], false),
                Amount2.parse(segments[5], false),
                Amount2.parse(segments[6], false),
                Integer.parseInt(segments[7]),
                Integer.parseInt(segments[8]) == 1
        );
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public int getSequence() {
        return sequence;
    }

    public Amount2 getTotal() {
        return total;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public Amount2 getTip() {
        return tip;
    }

    public Amount2 getTax() {
        return tax;
    }

    public Amount2 getBaseFare() {
        return baseFare;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public String toString() {
        // Writes raw cents and 1 or 0, so parse reads the line back to the same values.
        return this == EMPTY ? "" : TextChecksum.join(',',
                getMerchantName(),
                getMerchantCode(),
                getCategory(),
                getBaseFare().getCents(),
                getTax().getCents(),
                getTip().getCents(),
                getTotal().getCents(),
                getSequence(),
                isConfirmed() ? 1 : 0
        );
    }

    private TransactionRecord() {
        merchantName = null;
        merchantCode = null;
        category = null;
        baseFare = null;
        tax = null;
        tip = null;
        total = null;
        sequence = -1;
        confirmed = false;
    }
}
