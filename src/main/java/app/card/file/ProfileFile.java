/*
 * Describes an AITP/PC file whose two identifying bytes are read from the static code string when
 * each instance is built. The record has six or seven fields depending on the length passed to
 * createFields. Notifications go to the registry's profile listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2Int16;
import static app.card.codec.FieldType.CT2Int32;
import static app.card.codec.FieldType.CT2StringFixed;
import static app.card.core.FileDomain.AITP;
import static app.card.core.FileDomain.PC;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ProfileFile extends BaseFile implements BindingListener {
    /**
     * Public and non-final, so reassigning it changes the identifier bytes of instances
     * constructed afterwards. Only the first two characters are used. A shorter string makes the
     * constructor throw StringIndexOutOfBoundsException.
     */
    public static String code = "X6";

    public ProfileFile() {
        super((byte)code.charAt(0), (byte)code.charAt(1), AITP, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.profileListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.profileListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // A length of exactly 39 gets six fields, 26 + 5 + 4 + 1 + 1 + 2 = 39 bytes. Any other
        // length, e.g. 43, appends a trailing Int32, giving 43 bytes. The string defaults are
        // spaces padded to the full 26 and 5 characters.
        return length == 39
                ? new FieldSpec[] {
                new FieldSpec<>(26, 26, 26, CT2StringFixed, "                          "),
                new FieldSpec<>(5, 5, 5, CT2StringFixed, "     "),
                new FieldSpec<>(4, CT2Int32, 0),
                new FieldSpec<>(1, CT2Byte, (byte)0),
                new FieldSpec<>(1, CT2Byte, (byte)0),
                new FieldSpec<>(2, CT2Int16, (short)0)
        }
                : new FieldSpec[] {
                new FieldSpec<>(26, 26, 26, CT2StringFixed, "                          "),
                new FieldSpec<>(5, 5, 5, CT2StringFixed, "     "),
                new FieldSpec<>(4, CT2Int32, 0),
                new FieldSpec<>(1, CT2Byte, (byte)0),
                new FieldSpec<>(1, CT2Byte, (byte)0),
                new FieldSpec<>(2, CT2Int16, (short)0),
                new FieldSpec<>(4, CT2Int32, 0)
        };
    }
}
