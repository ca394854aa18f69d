/*
 * Parses a comma-separated fare message made of a first amount, a version, a second amount and any
 * number of tagged fields, and writes it back in the same form. Each field segment starts with a
 * one-letter type code. FareField.parse reads that letter, strips it, and hands the
 * colon-separated rest to the matching subclass. Failures that surface as IllegalArgumentException
 * become a null result instead of an exception, so callers must check for null. Amounts here carry
 * decimals, unlike the raw cents used by FareEntry and TransactionRecord.
 */
package app.codes2;

import app.text.TextChecksum;

public final class FareMessage {
    private final Amount2 firstAmount;
    private final Version version;
    private final Amount2 secondAmount;
    private final FareField[] fields;

    public FareMessage(final Amount2 firstAmount, final Version version, final Amount2 secondAmount, final FareField... fields) {
        this.firstAmount = firstAmount;
        this.version = version;
        this.secondAmount = secondAmount;
        this.fields = fields;
    }

    public static FareMessage parse(final String input) {
        // A plain split drops trailing empty segments, so trailing commas are treated as absent.
        final String[] segments = input.split(",");

        // With fewer than the three header values the message is incomplete, and null is returned
        // instead of throwing.
        if (segments.length < 3) return null;

        final Amount2 firstAmount;
        final Version version;
        final Amount2 secondAmount;

        // NumberFormatException from the amount and version parsers is an
        // IllegalArgumentException, so malformed numbers are caught here. For example, an amount
        // of "12.x" makes the whole message null.
        try {
            firstAmount = Amount2.parse(segments[0], true);
            version = Version.parse(segments[1]);
            secondAmount = Amount2.parse(segments[2], true);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }

        // Every segment after the third is a field, so a message with exactly three segments gets
        // an empty field array.
        final FareField[] fields = new FareField[segments.length - 3];

        for (int i = 0; i < fields.length; ++i) {
            // One bad field discards the whole message rather than keeping the valid ones.
            final FareField field = FareField.parse(segments[i + 3]);

            /* handle incomplete fields */
            if (field == null) return null;

            fields[i] = field;
        }

        return new FareMessage(firstAmount, version, secondAmount, fields);
    }

    public Version getVersion() {
        return version;
    }

    public Amount2 getFirstAmount() {
        return firstAmount;
    }

    public FareField[] getFields() {
        return fields;
    }

    public Amount2 getSecondAmount() {
        return secondAmount;
    }

    @Override
    public String toString() {
        // Header values print through their own toString, so amounts come out with two decimals
        // and parse again with decimals on. The fields are joined back with the same comma.
        return TextChecksum.join(',',
                getFirstAmount(),
                getVersion(),
                getSecondAmount(),
                getFields().length > 0 ? TextChecksum.join(',', (Object[]) getFields()) : null);
    }

    /**
     * Base of the four field kinds. Its private constructor means only the nested subclasses can
     * extend it, and each one fixes its own type.
     */
    public static class FareField {
        private final FieldType type;

        public static FareField parse(final String input) {
            // "V24.00" splits into one segment, "V24.00". "ETip:1.50" splits into "ETip" and
            // "1.50".
            final String[] segments = input.split(":");
            final FieldType type;

            try {
                // Only the first character is looked up, so every type code must be one letter. An
                // empty first segment throws StringIndexOutOfBoundsException, and an unknown
                // letter throws IllegalArgumentException; both give null. An input of only colons
                // splits to an empty array and is caught the same way.
                type = Coded.CodeLookup.findByCode(FieldType.values(), segments[0].substring(0, 1));
            }
            catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                return null;
            }

            // Removing the letter leaves each subclass parser its first value at index 0, so
            // "ETip" becomes "Tip".
            segments[0] = segments[0].substring(1);

            switch (type) {
                case FIELD_FARE_INFO:
                    return FareInfoField.parse(segments);

                case FIELD_PAYMENT_INFO:
                    return PaymentInfoField.parse(segments);

                case FIELD_SUPPLEMENTAL_FARE:
                    return SupplementalFareField.parse(segments);

                case FIELD_VAT_RATE:
                    return VatRateField.parse(segments);

                // Reached for any FieldType without a case above, which gives null like other bad
                // fields.
                default:
                    return null;
            }
        }

        public FieldType getType() {
            return type;
        }

        @Override
        public String toString() {
            // Prints just the type letter, with no separator before the values a subclass appends.
            // This mirrors parse, which strips exactly one character.
            return getType().getCode();
        }

        private FareField(final FieldType type) {
            this.type = type;
        }

        public static final class VatRateField extends FareField {
            private final Amount2 rate;

            public VatRateField(final Amount2 rate) {
                super(FieldType.FIELD_VAT_RATE);

                this.rate = rate;
            }

            private static VatRateField parse(final String[] segments) {
                try {
                    // The rate is a decimal amount, so "24.00" is stored as 2400. Further segments
                    // are ignored.
                    return new VatRateField(Amount2.parse(segments[0], true));
                }
                catch (IllegalArgumentException ex) {
                    return null;
                }
            }

            public Amount2 getRate() {
                return rate;
            }

            @Override
            public String toString() {
                return super.toString() + TextChecksum.join(':', getRate());
            }
        }

        public static final class SupplementalFareField extends FareField {
            private final String label;
            private final Amount2 amount;

            public SupplementalFareField(final String label, final Amount2 amount) {
                super(FieldType.FIELD_SUPPLEMENTAL_FARE);

                this.label = label;
                this.amount = amount;
            }

            private static SupplementalFareField parse(final String[] segments) {
                // Needs both a label and an amount. "ETip:1.50" gives the label "Tip" and 150
                // cents.
                if (segments.length < 2) return null;

                try {
                    return new SupplementalFareField(segments[0], Amount2.parse(segments[1], true));
                }
                catch (IllegalArgumentException ex) {
                    return null;
                }
            }

            public String getLabel() {
                return label;
            }

            public Amount2 getAmount() {
                return amount;
            }

            @Override
            public String toString() {
                return super.toString() + TextChecksum.join(':',
                        getLabel(),
                        getAmount()
                );
            }
        }

        public static final class PaymentInfoField extends FareField {
            private final Version version;

            public PaymentInfoField(final Version version) {
                super(FieldType.FIELD_PAYMENT_INFO);

                this.version = version;
            }

            private static PaymentInfoField parse(final String[] segments) {
                try {
                    // The version text follows the letter, so "K2.05" gives major 2 and minor 5.
                    return new PaymentInfoField(Version.parse(segments[0]));
                }
                catch (IllegalArgumentException ex) {
                    return null;
                }
            }

            public Version getVersion() {
                return version;
            }

            @Override
            public String toString() {
                return super.toString() + TextChecksum.join(':',
                        getVersion()
                );
            }
        }

        public static final class FareInfoField extends FareField {
            private final int sequence;
            private final Category category;
            private final Amount2 amount;
            private final Version version;
            private final TimeSpan duration;
            private final Amount2 baseAmount;
            private final Amount2 extraAmount;
            private final String description;

            public FareInfoField(final int sequence, final Category category, final Amount2 amount, final Version version, final TimeSpan duration,
                                 final Amount2 baseAmount, final Amount2 extraAmount, final String description) {
                super(FieldType.FIELD_FARE_INFO);

                this.sequence = sequence;
                this.category = category;
                this.amount = amount;
                this.version = version;
                this.duration = duration;
                this.baseAmount = baseAmount;
                this.extraAmount = extraAmount;
                this.description = description;
            }

            private static FareInfoField parse(final String[] segments) {
                // Eight values are required. Because split drops trailing empty strings, an empty
                // description at the end leaves seven values and the field is rejected.
                if (segments.length < 8) return null;

                try {
                    // Category uses valueOf, so the name must match exactly, unlike the prefix
                    // lookup used for the type letter. Segments past the eighth are ignored.
                    return new FareInfoField(
                            Integer.parseInt(segments[0]),
                            Category.valueOf(segments[1]),
                            Amount2.parse(segments[2], true),
                            Version.parse(segments[3]),
                            TimeSpan.parse(segments[4]),
                            Amount2.parse(segments[5], true),
                            Amount2.parse(segments[6], true),
                            segments[7]
                    );
                }
                catch (IllegalArgumentException ex) {
                    // Bad numbers and unknown category names both arrive as
                    // IllegalArgumentException and become null.
                    return null;
                }
            }

            public Version getVersion() {
                return version;
            }

            public String getDescription() {
                return description;
            }

            public int getSequence() {
                return sequence;
            }

            public Amount2 getAmount() {
                return amount;
            }

            public TimeSpan getDuration() {
                return duration;
            }

            public Category getCategory() {
                return category;
            }

            public Amount2 getExtraAmount() {
                return extraAmount;
            }

            public Amount2 getBaseAmount() {
                return baseAmount;
            }

            @Override
            public String toString() {
                return super.toString() + TextChecksum.join(':',
                        getSequence(),
                        getCategory(),
                        getAmount(),
                        getVersion(),
                        getDuration(),
                        getBaseAmount(),
                        getExtraAmount(),
                        getDescription()
                );
            }
        }
    }
}
