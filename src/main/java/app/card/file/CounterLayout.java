/*
 * Describes the record keyed by 'Y' and 'T', which registers through the registry's handlersYT.
 * Its layout is a fixed list of three byte fields followed by two 16-bit unsigned fields.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class CounterLayout extends BaseFile implements BindingListener
{
    public CounterLayout()
    {
        super((byte)"YT".charAt(0), (byte)"YT".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersYT.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersYT.count() > 0;
    }
    
    @Override
    protected FieldSpec[] createFields(int count)
    {

        // Count is ignored, so the sizes 1+1+1+2+2 always total 7 bytes.
        return new FieldSpec[]
        {
            new FieldSpec(1, DataType.CT2Byte, (int)0),
            new FieldSpec(1, DataType.CT2Byte, (int)0),
            new FieldSpec(1, DataType.CT2Byte, (int)0),
            new FieldSpec(2, DataType.CT2UInt16, (int)0),
            new FieldSpec(2, DataType.CT2UInt16, (int)0)
        };
    }
}
