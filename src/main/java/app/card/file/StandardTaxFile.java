/*
 * Describes a TAX/PC file identified by 'S','T' whose record layout is one of six variants, chosen
 * from the record length. createFields maps the length to a Variant with variantOf, sizes the
 * field array with recordLength, and fills the 18 shared fields with initFields. It then adds the
 * variant's own tail fields. recordLength must equal the highest index the tail writes plus one,
 * or an assignment throws or a slot stays null. Notifications go to the registry's standard-tax
 * listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT25CharFixedStringArray;
import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2ByteArray;
import static app.card.codec.FieldType.CT2StringFixed;
import static app.card.codec.FieldType.CT2UintString;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class StandardTaxFile extends BaseFile implements BindingListener {

    /**
     * Each constant selects a field count in recordLength and a tail layout in createFields.
     */
    public static enum Variant {
        Standard, India07, India20, Cert26, Singapore, SingaporeNoTime
    }

    public StandardTaxFile() {
        super((byte) 'S', (byte) 'T', TAX, PC);
    }

    /**
     * Returns a count of fields, not bytes: 18 shared fields plus the tail. For example, India07
     * is 18 + 4 = 22.
     */
    private int recordLength(Variant t) {
        switch (t) {
            case Singapore:
                return 27;
            case SingaporeNoTime:
                return 23;
            case India20:
            case Cert26:
                return 29;
            case India07:
                return 22;
            // Standard lands here: the 18 shared fields plus one string array.
            default:
                return 19;
        }
    }

    private Variant variantOf(int length) {
        // Picks the record layout from the record length

        Variant result = Variant.Standard;
        // Each group of lengths is the variant's fixed field bytes plus 0, 80 or 240. For example,
        // India07 has 111 shared + 5 + 8 + 6 = 130, giving 130, 210 and 370. Singapore variants
        // have 111 + 4×8 + 260 = 403, plus 6 more for 409. Any unlisted length, e.g. 200, matches
        // no case and stays Standard.
        switch(length) {
            case 111:
            case 191:
            case 351:
                break;
            case 130:
            case 210:
            case 370:
                result = Variant.India07;
                break;
            case 179:
            case 259:
            case 419:
                result = Variant.India20;
                break;
            case 180:
            case 260:
            case 420:
                result = Variant.Cert26;
                break;
            case 409:
                result = Variant.Singapore;
                break;
            case 403:
                result = Variant.SingaporeNoTime;
                break;
        }
        return result;
    }

    /**
     * Fills indexes 0 to 17, which are common to every variant. Their sizes total 111 bytes, or
     * 112 for Cert26. Needs at least 18 slots, and every recordLength value provides them.
     */
    private void initFields(FieldSpec[] result, Variant t) {
        result[0] = new FieldSpec<>(10, CT2StringFixed, "0000000000");
        result[1] = new FieldSpec<>(8, CT2StringFixed, "00000000");
        result[2] = new FieldSpec<>(8, CT2UintString, 0);
        result[3] = new FieldSpec<>(6, CT2UintString, 0);
        result[4] = new FieldSpec<>(8, CT2UintString, 0);
        result[5] = new FieldSpec<>(8, CT2UintString, 0);
        result[6] = new FieldSpec<>(4, CT2UintString, 0);
        result[7] = new FieldSpec<>(4, CT2StringFixed, "0000");
        result[8] = new FieldSpec<>(4, CT2StringFixed, "0000");
        result[9] = new FieldSpec<>(5, CT2UintString, 0);
        result[10] = new FieldSpec<>(5, CT2UintString, 0);
        result[11] = new FieldSpec<>(1, CT2Byte, 0);
        result[12] = new FieldSpec<>(1, CT2Byte, 0);
        result[13] = new FieldSpec<>(20, CT2StringFixed, "00000000000000000000");
        result[14] = new FieldSpec<>(4, CT2StringFixed, "0000");
        // Only Cert26 widens this field to 9 characters, with a nine-zero default. This is why its
        // lengths are each one more than India20's, e.g. 180 against 179.
        result[15] = new FieldSpec<>(t == Variant.Cert26 ? 9 : 8, CT2StringFixed, t == Variant.Cert26 ? "000000000" : "00000000");
        result[16] = new FieldSpec<>(4, CT2StringFixed, "0000");
        result[17] = new FieldSpec<>(3, CT2UintString, 0);
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        final Variant t = variantOf(length);
        // The array size comes from the variant, not from the byte length. Each case below fills
        // exactly the slots from 18 up to this size.
        FieldSpec<?>[] result = new FieldSpec[recordLength(t)];

        initFields(result, t);

        switch(t) {
            case India20:
            case Cert26:
                // India20 and Cert26 share the same ten tail fields, 68 bytes before the string
                // array at index 28.
                result[18] = new FieldSpec<>(5, CT2UintString, 0);
                result[19] = new FieldSpec<>(8, CT2UintString, 0);
                result[20] = new FieldSpec<>(6, CT2UintString, 0);
                result[21] = new FieldSpec<>(1, CT2Byte, 0);
                result[22] = new FieldSpec<>(16, CT2StringFixed, "                ");
                result[23] = new FieldSpec<>(4, CT2StringFixed, "0000");
                result[24] = new FieldSpec<>(8, CT2UintString, 0);
                result[25] = new FieldSpec<>(4, CT2UintString, 0);
                result[26] = new FieldSpec<>(8, CT2UintString, 0);
                result[27] = new FieldSpec<>(8, CT2UintString, 0);
                result[28] = new FieldSpec<>(0, 0, 240, CT25CharFixedStringArray, new String[0]);
                break;
            case India07:
                // India07 takes only the first three of those tail fields, then the string array
                // at 21.
                result[18] = new FieldSpec<>(5, CT2UintString, 0);
                result[19] = new FieldSpec<>(8, CT2UintString, 0);
                result[20] = new FieldSpec<>(6, CT2UintString, 0);
                result[21] = new FieldSpec<>(0, 0, 240, CT25CharFixedStringArray, new String[0]);
                break;
            case Singapore:
            case SingaporeNoTime:
                result[18] = new FieldSpec<>(8, CT2UintString, 0);
                result[19] = new FieldSpec<>(8, CT2UintString, 0);
                result[20] = new FieldSpec<>(8, CT2UintString, 0);
                result[21] = new FieldSpec<>(8, CT2UintString, 0);
                // A 260-byte raw block, zero-filled by default.
                result[22] = new FieldSpec<>(260, CT2ByteArray, new byte[260]);
                // Only Singapore adds these four fields of 2 + 2 + 1 + 1 = 6 bytes, which
                // separates 409 from 403. SingaporeNoTime stops at index 22, matching its 23
                // slots.
                if (t == Variant.Singapore) {
                    result[23] = new FieldSpec<>(2, CT2UintString, 0);
                    result[24] = new FieldSpec<>(2, CT2UintString, 0);
                    result[25] = new FieldSpec<>(1, CT2Byte, 0x30);
                    result[26] = new FieldSpec<>(1, CT2Byte, 0x30);
                }
                break;
            default:
                // Standard ends with only the string array at index 18.
                result[18] = new FieldSpec<>(0, 0, 240, CT25CharFixedStringArray, new String[0]);
                break;
        }

        return result;
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.standardTaxListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        // True only when at least one standard-tax listener is registered.
        return r.standardTaxListeners.count() > 0;
    }
}
