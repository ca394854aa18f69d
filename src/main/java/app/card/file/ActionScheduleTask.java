/*
 * Lays out the 'S','S' record in the TAX and PC groups, tied to componentL of the registry, in one
 * of five layouts. buildFields passes its int argument to selectTable, which maps it to a
 * TableVariant, and a switch calls the matching private builder. Every layout opens with a header
 * of CT2UintString, fixed-string and date-text specs, then two identical groups. Each group is a
 * fixed run of twelve CT2UintString specs plus a tail that differs per layout. The layouts' first
 * arguments total 220, 262, 298, 274 and 334, and selectTable's cutoffs are built on those totals.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;
import java.util.GregorianCalendar;

public class ActionScheduleTask extends BaseFile implements BindingListener {

    /**
     * Names the five layouts that selectTable can return. Adding a constant needs a test in
     * selectTable, a case in the switch and a builder, or the new value falls to the standard
     * layout.
     */
    private enum TableVariant { Standard, India07, India20, Singapore, CER32 };

    public ActionScheduleTask() {
        super((byte) 'S', (byte) 'S', FileGroup.TAX, FileGroup.PC);
    }

    /**
     * Passes the registry and this object to componentL.handle. accepts below mirrors it,
     * reporting true only when componentL.count() is above zero.
     */
    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentL.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentL.count() > 0;
    }

    /**
     * The field structure varies with the value passed to buildFields.
     * This picks the matching variant.
     *
     * @param fileSize Value passed to buildFields.
     * @return Variant of the file.
     */
    private TableVariant selectTable(int fileSize) {
        // Standard is the fallback for any value up to and including 220. The tests are not
        // exclusive: each later match overwrites the earlier one, so 250 ends as India07, 280 as
        // India20 and 300 as CER32. Each strict cutoff equals the first-argument total of the
        // layout below it: 220 for Standard, 262 for India07 and 298 for India20.
        TableVariant output = TableVariant.Standard;
        if (fileSize > 220) output = TableVariant.India07;
        if (fileSize > 262) output = TableVariant.India20;
        if (fileSize > 298) output = TableVariant.CER32;
        // 274 falls inside the India20 range of 263 to 298, so this exact test must stay last to
        // override that result. Singapore's specs total exactly 274; moving this line above the
        // range tests would make Singapore unreachable.
        if (fileSize == 274) output = TableVariant.Singapore;
        return output;
    }

    @Override
    protected FieldSpec[] buildFields(int offset) {

        // The argument only chooses the layout, and no builder reads it. Each call builds fresh
        // arrays with new GregorianCalendar defaults holding the current time, so returned specs
        // are never shared between calls.
        TableVariant variant = selectTable(offset);

        switch (variant) {
            // default has no statements of its own and falls through into Standard. Any value
            // without a dedicated case therefore gets the standard layout.
            default:
            case Standard: return buildStandardFields();
            case India07: return buildIndia07Fields();
            case Singapore: return buildSingaporeFields();
            case India20: return buildIndia20Fields();
            case CER32: return buildCer32Fields();
        }

    }

    /**
     * The header is five specs totalling 4 + 10 + 8 + 12 + 12 = 46. The twelve-spec run is 6, 7,
     * 6, 6, 6, 6, 5 and five 9s, totalling 87. Here the run appears twice with no tail, giving 29
     * specs and 46 + 2 × 87 = 220.
     */
    private FieldSpec[] buildStandardFields() {
        return new FieldSpec[] {
                new FieldSpec<>(4, DataType.CT2UintString, 0L),
                new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000"),
                new FieldSpec<>(8, DataType.CT2UintString, 0L),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L)
        };
    }

    /**
     * Uses the standard header and run, but each run is followed by a 6, 9, 6 tail. That gives 35
     * specs and 46 + 2 × (87 + 21) = 262, the upper end of the range that selectTable maps here.
     */
    private FieldSpec[] buildIndia07Fields() {
        return new FieldSpec[] {
                new FieldSpec<>(4, DataType.CT2UintString, 0L),
                new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000"),
                new FieldSpec<>(8, DataType.CT2UintString, 0L),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L)
        };
    }

    /**
     * The tail after each run grows to 6, 9, 6, 9, 9, giving 39 specs and 46 + 2 × (87 + 39) =
     * 298. Values from 263 to 298, except 274, select it.
     */
    private FieldSpec[] buildIndia20Fields() {
        return new FieldSpec[] {
                new FieldSpec<>(4, DataType.CT2UintString, 0L),
                new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000"),
                new FieldSpec<>(8, DataType.CT2UintString, 0L),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L)
        };
    }

    /**
     * This is the only layout with a different header: each date text is followed by a two-wide
     * CT2UintString and a one-wide byte defaulting to 48, which brings the header to 52. Each run
     * gets a 6, 6, 6, 6 tail, giving 41 specs and 52 + 2 × (87 + 24) = 274, the value selectTable
     * matches exactly.
     */
    private FieldSpec[] buildSingaporeFields() {
        return new FieldSpec[] {
                new FieldSpec<>(4, DataType.CT2UintString, 0L),
                new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000"),
                new FieldSpec<>(8, DataType.CT2UintString, 0L),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(2, DataType.CT2UintString, 0L),
                new FieldSpec<>(1, DataType.CT2Byte, 48),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(2, DataType.CT2UintString, 0L),
                new FieldSpec<>(1, DataType.CT2Byte, 48),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L)
        };
    }

    /**
     * This is the longest layout. The tail after each run is 6, 9, 6 and four 9s, giving 43 specs
     * and 46 + 2 × (87 + 57) = 334. selectTable picks it for every value above 298, so larger
     * values reuse these 43 specs.
     */
    private FieldSpec[] buildCer32Fields() {
        return new FieldSpec[] {
                new FieldSpec<>(4, DataType.CT2UintString, 0L),
                new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000"),
                new FieldSpec<>(8, DataType.CT2UintString, 0L),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(12, DataType.CT2DateTextFormat8_4, new GregorianCalendar()),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(7, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(5, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(6, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L),
                new FieldSpec<>(9, DataType.CT2UintString, 0L)
        };
    }

}
