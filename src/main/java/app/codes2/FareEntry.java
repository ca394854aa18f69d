/*
 * Models a fare line as a field type, a name, an amount in whole cents, and optional lower and
 * upper bounds. It is read from and written back to a comma-separated form. An absent bound is
 * stored as -1, and both parse and toString map it to an empty segment. The nested reference type
 * does the same for a colon-separated name, field and amount.
 */
package app.codes2;

import app.text.TextChecksum;

public final class FareEntry {
    private final FieldType field;
    private final String name;
    private final Amount2 amount;
    private final int lowerBound;
    private final int upperBound;
    /**
     * Shared placeholder built by the private constructor. All its references are null and both
     * bounds are -1, so it reports no bounds.
     */
    public static final FareEntry EMPTY = new FareEntry();

    public FareEntry(final FieldType field, final String name, final Amount2 amount, final int lowerBound, final int upperBound) {
        this.field = field;
        this.name = name;
        this.amount = amount;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public static FareEntry parse(final String input) {
        // The -1 limit keeps trailing empty segments. So "F,x,100,," still yields five segments
        // and both bounds parse as absent, instead of failing the length check.
        String[] segments = input.split(",", -1);

        if (segments.length < 5) {
            throw new IllegalArgumentException();
        }

        // The field type is matched by the longest code prefix of segment 0. The amount is taken
        // as whole cents, so "250" is 250 cents. Segments past the fifth are ignored.
        return new FareEntry(
                Coded.CodeLookup.findByCode(FieldType.values(), segments[0]),
                segments[1],
                Amount2.parse(segments[2], false),
                parseBound(segments[3]),
                parseBound(segments[4])
        );
    }

    private static int parseBound(final String segment) {
        // Empty text means no bound, stored as -1. Non-numeric text throws NumberFormatException.
        return segment.isEmpty() ? -1 : Integer.parseInt(segment);
    }

    public Amount2 getAmount() {
        return amount;
    }

    // -1: no lower bound
    public int getLowerBound() {
        return lowerBound;
    }

    // -1: no upper bound
    public int getUpperBound() {
        return upperBound;
    }

    public String getName() {
        return name;
    }

    public FieldType getField() {
        return field;
    }

    /**
     * Any negative value counts as absent, not only -1.
     */
    public boolean hasLowerBound() {
        return lowerBound >= 0;
    }

    public boolean hasUpperBound() {
        return upperBound >= 0;
    }

    @Override
    public String toString() {
        // Writes the amount as raw cents so parse can read it back with decimals off. Absent
        // bounds become empty segments.
        return TextChecksum.join(',',
                getField(),
                getName(),
                getAmount() == null ? "" : getAmount().getCents(),
                hasLowerBound() ? getLowerBound() : "",
                hasUpperBound() ? getUpperBound() : ""
        );
    }

    private FareEntry() {
        field = null;
        name = null;
        amount = null;
        lowerBound = -1;
        upperBound = -1;
    }
    public static final class FareRef {
        private final String name;
        private final FieldType field;
        private final Amount2 amount;

        public FareRef(final String name, final FieldType field, final Amount2 amount) {
            this.name = name;
            this.field = field;
            this.amount = amount;
        }

        public static FareRef parse(final String input) {
            // Unlike the outer parse, this split drops trailing empty segments. So "a:F:" leaves
            // two segments and is rejected.
            final String[] segments = input.split(":");

            if (segments.length < 3) {
                throw new IllegalArgumentException();
            }

            return new FareRef(
                    segments[0],
                    Coded.CodeLookup.findByCode(FieldType.values(), segments[1]),
                    Amount2.parse(segments[2], false)
            );
        }

        public Amount2 getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public FieldType getField() {
            return field;
        }

        @Override
        public String toString() {
            return TextChecksum.join(':',
                    getName(),
                    getField(),
                    getAmount().getCents()
            );
        }
    }
}
