/*
 * Describes a TAX/PC file identified by 'G','R' whose layout is empty for length 0 and one byte
 * otherwise. It implements no listener interface, so it has no notification methods of its own.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;

public class OptionalByteFile extends BaseFile {
    public OptionalByteFile() {
        super((byte) 'G', (byte) 'R', TAX, PC);
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        if( length == 0 )
            return new FieldSpec[0];
        return new FieldSpec[] { new FieldSpec<>(1, CT2Byte, (byte)0) };
    }
}
