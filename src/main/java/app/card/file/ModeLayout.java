/*
 * Describes the record keyed by 'B' and 'U', registered through handlersBU, as a single byte
 * field.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ModeLayout extends BaseFile implements BindingListener
{
    public ModeLayout()
    {
        super((byte)"BU".charAt(0), (byte)"BU".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersBU.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersBU.count() > 0;
    }
    

    @Override    
    protected FieldSpec[] createFields(int count)
    {
        // Uses the FieldSpec overload that takes the type before the size, unlike LimitLayout.
        // Count plays no part.
        return new FieldSpec[]
        {
            new FieldSpec(DataType.CT2Byte, 1, 0)
        }; 
    }
}
