/*
 * Describes the record keyed by 'B' and 'O', registered through handlersBO, as a single byte
 * field.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class SettingLayout extends BaseFile implements BindingListener
{
    public SettingLayout()
    {
        super((byte)"BO".charAt(0), (byte)"BO".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersBO.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersBO.count() > 0;
    }
        
    @Override    
    protected FieldSpec[] createFields(int count)
    {
        // Has the same single-field shape as ModeLayout and is built with the type-first overload.
        // Count plays no part.
        return new FieldSpec[]
        {
            new FieldSpec(DataType.CT2Byte, 1, 0)
        }; 
    }
}
