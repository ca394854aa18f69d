/*
 * Describes the record keyed by 'E' and '1' on top of FiscalStatusRecord, registering through the
 * registry's handlersE1. Its layout is fixed at 39 fields: ten mixed byte, 16-bit and 32-bit
 * fields, then five bytes, eighteen 3-byte unsigned fields, one 32-bit field and five closing
 * bytes.
 */
package app.card.file;

import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ExtendedStatusLayout extends FiscalStatusRecord implements BindingListener
{
    public ExtendedStatusLayout()
    {
        super((byte)"E1".charAt(0), (byte)"E1".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        // Delegates binding to the handlersE1 entry of the registry and passes this layout as the
        // record.
        registry.handlersE1.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        // Returns false when handlersE1 is empty, so a registry with no entries there does not
        // take this record.
        return registry.handlersE1.count() > 0;
    }
    
    @Override
    protected FieldSpec[] createFields(int count)
    {
        // Count is ignored, and the same 39-field array is built on every call. The sizes add up
        // to 92: 24 for the first ten, then 5, then 54 for the eighteen 3-byte fields, then 4,
        // then 5. Adding or removing an entry shifts every field after it.
        return new FieldSpec[] 
        {
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(4, DataType.CT2UInt32, (long)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(4, DataType.CT2UInt32, (long)0),
            new FieldSpec(4, DataType.CT2UInt32, (long)0),
            new FieldSpec(2, DataType.CT2UInt16, (int)0),
            new FieldSpec(2, DataType.CT2UInt16, (int)0),
            new FieldSpec(4, DataType.CT2UInt32, (long)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(3, DataType.CT2UInt24, (int)0),
            new FieldSpec(4, DataType.CT2UInt32, (long)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0),
            new FieldSpec(1, DataType.CT2Byte, (byte)0)
        };  
    }
}
