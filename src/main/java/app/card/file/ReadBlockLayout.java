/*
 * Describes the record keyed by '0' and 'Y', registered through handlers0Y. Its layout is a fixed
 * sequence of 20 fields that mixes single bytes, 32-bit unsigned values and byte arrays of 4 and
 * 8.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ReadBlockLayout extends BaseFile implements BindingListener
{  

    public ReadBlockLayout()
    {
        super((byte)"0Y".charAt(0), (byte)"0Y".charAt(1), FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlers0Y.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlers0Y.count() > 0;
    }   
    
    @Override
    protected FieldSpec[] createFields(int count)
    {
        // Count is ignored, and the sizes total 58 bytes: 1, 4, seven 1s, 4, 4, 1, 8, 8, four 4s,
        // 4, 1. Each byte-array default is a zero-filled array the same length as its field,
        // unlike the empty default in DataBlockLayout. If a size changes, change its default to
        // match.
        return new FieldSpec[] 
        {
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(4, DataType.CT2ByteArray, new byte[4]),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(1, DataType.CT2Byte, (byte) 0),
            new FieldSpec(8, DataType.CT2ByteArray, new byte[8]),
            new FieldSpec(8, DataType.CT2ByteArray, new byte[8]),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(4, DataType.CT2UInt32, (long) 0),
            new FieldSpec(4, DataType.CT2ByteArray, new byte[4]),        
            new FieldSpec(1, DataType.CT2Byte, (byte) 0)
        };  
    }    
}
