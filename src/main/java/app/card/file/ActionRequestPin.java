/*
 * Lays out the 'S','G' record in the TAX and PC groups, bound and accepted through componentK of
 * the registry. The layout grows with the length of the inherited data array: 25 specs by default,
 * 27 from 115 bytes and 29 from 131 bytes. buildFields reads data.length, so data must be set
 * before it is called.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import options.DecimalMode;
import options.StatusFlag;
import options.ModeFlag;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ActionRequestPin extends BaseFile implements BindingListener {

    public ActionRequestPin() {
        super((byte) 'S', (byte) 'G', FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentK.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentK.count() > 0;
    }

    @Override
    protected FieldSpec[] buildFields(int offset) {

        // Longer data carries extra trailing fields.
        FieldSpec[] out;
        // The larger cutoff is tested first. Each cutoff equals the total of the first arguments
        // of the specs it enables: the 25 base specs add to 98, the first 27 to 115, and all 29 to
        // 131. For example, 120 bytes give a 27-slot array.
        if (data.length >= 131) {
            out = new FieldSpec[29];
        } else if (data.length >= 115) {
            out = new FieldSpec[27];
        } else {
            out = new FieldSpec[25];
        }

        // Slots 0 to 24 are filled in every case. The defaults for slots 2, 5 and 17 come from the
        // code() of option enums rather than literal zeros.
        out[0] = new FieldSpec<>(10, DataType.CT2StringFixed, "0000000000");
        out[1] = new FieldSpec<>(4, 4, 4, DataType.CT2UInt32, 0L);
        out[2] = new FieldSpec<>(1, DataType.CT2Byte, StatusFlag.Disabled.code());
        out[3] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[4] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[5] = new FieldSpec<>(1, DataType.CT2Byte, ModeFlag.F1F3.code());
        out[6] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[7] = new FieldSpec<>(2, DataType.CT2UInt16, 0);
        out[8] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[9] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[10] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[11] = new FieldSpec<>(3, DataType.CT2ByteArray, new byte[3]);
        out[12] = new FieldSpec<>(3, DataType.CT2ByteArray, new byte[3]);
        out[13] = new FieldSpec<>(5, DataType.CT2StringFixed, "00000");
        out[14] = new FieldSpec<>(17, DataType.CT2StringFixed, "00000000000000000");
        out[15] = new FieldSpec<>(5, DataType.CT2ByteArray, new byte[5]);
        out[16] = new FieldSpec<>(4, DataType.CT2UInt32, 0L);
        out[17] = new FieldSpec<>(1, DataType.CT2Byte, DecimalMode.Cents.code());
        out[18] = new FieldSpec<>(2, DataType.CT2ByteArray, new byte[2]);
        out[19] = new FieldSpec<>(2, DataType.CT2UInt16, 0);
        out[20] = new FieldSpec<>(3, DataType.CT2UInt24, 0);

        out[21] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[22] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[23] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        out[24] = new FieldSpec<>(26, DataType.CT2StringFixed, "00000000000000000000000000");

        // These tests must mirror the sizing above. Data of 131 bytes or more passes both tests
        // and fills slots 25 to 28, while 115 to 130 bytes fills only 25 and 26. A mismatch would
        // leave null slots or index past the array.
        if (data.length >= 115) {
            out[25] = new FieldSpec<>(16, DataType.CT2StringFixed, "0000000000000000");
            out[26] = new FieldSpec<>(1, DataType.CT2Byte, 0);
        }

        if (data.length >= 131) {
            out[27] = new FieldSpec<>(15, DataType.CT2StringFixed, "000000000000000");
            out[28] = new FieldSpec<>(1, DataType.CT2Byte, (byte) 0);
        }

        return out;
    }

}
