/*
 * Describes the record keyed by 'C' and '0', registered through handlersC0, as a single one-byte
 * field.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class LimitLayout extends BaseFile implements BindingListener
{
    public LimitLayout()
    {
        super((byte)"C0".charAt(0), (byte)"C0".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersC0.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersC0.count() > 0;
    }
    
    @Override    
    protected FieldSpec[] createFields(int count)
    {
        // Count is ignored, so the same one-field layout comes back for any record length. The
        // default value is the int 0.
        return new FieldSpec[]
        {
            new FieldSpec(1, DataType.CT2Byte, 0)
        }; 
    }
}
