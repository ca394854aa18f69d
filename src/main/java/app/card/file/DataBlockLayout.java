/*
 * Describes the record keyed by 'T' and 'A' as one byte-array field, registered through the
 * registry's handlersTA.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class DataBlockLayout extends BaseFile implements BindingListener
{

    public DataBlockLayout()
    {
        super((byte)"TA".charAt(0), (byte)"TA".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersTA.dispatch(registry, this); 
    }
    
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersTA.count() > 0;
    }
    
    @Override
    protected FieldSpec[] createFields(int count)
    {
        // Count is ignored. The single field carries the numbers 0, 0 and 240 and defaults to an
        // empty array, not a zero-filled one.
        return new FieldSpec[] 
        {
            new FieldSpec(0, 0, 240, DataType.CT2ByteArray, new byte[0])
        };
    }
}
