/*
 * Builds the field layout for the record keyed by 'S' and 'N' from its raw bytes. The layout has
 * twenty fixed fields followed by a run of 3-byte unsigned fields, and the length of that run is
 * read from the data itself.
 */
package app.card.file;

import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import java.util.GregorianCalendar;

public class ExtendedDataLayout extends AbstractStatusRecord
{
    public ExtendedDataLayout()
    {
        super((byte)"SN".charAt(0), (byte)"SN".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override    
    protected FieldSpec[] createFieldsFromData(int count, byte[] rawData)
    {
        // byte 57 holds the number of trailing UInt24 fields
        int dtcField = 0xff & rawData[57];

        // For example, a count of 131 gives 151 slots, and the loop below fills all of them.
        FieldSpec[] spec = new FieldSpec[20 + dtcField];

        spec[0] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[1] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[2] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[3] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[4] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[5] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[6] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[7] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[8] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[9] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[10] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[11] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[12] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[13] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[14] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[15] = new FieldSpec(6, DataType.CT2Date6ByteFormat, new GregorianCalendar());
        spec[16] = new FieldSpec(1, DataType.CT2Bool, false);
        spec[17] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[18] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        // The sizes of spec[0] through spec[18] add up to 57, so this one-byte field lines up with
        // offset 57, the count byte read above.
        spec[19] = new FieldSpec(1, DataType.CT2Byte, (byte)0);

        for (int index = 0; index < dtcField; index++)
        {
            spec[20 + index] = new FieldSpec(3, DataType.CT2UInt24, (int)0);
        }

        return spec;
    }
}
