/*
 * Describes the record keyed by 'M' and 'F', registered through handlersMF, as one numeric-string
 * field.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class SerialLayout extends BaseFile implements BindingListener
{

    public SerialLayout()
    {
        super((byte)"MF".charAt(0), (byte)"MF".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersMF.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersMF.count() > 0;
    }
    
    @Override
    protected FieldSpec[] createFields(int count)
    {           
        // Count is ignored. The field uses the type-first FieldSpec overload with size 8 and an
        // int default of 0.
        return new FieldSpec[] 
        {
            new FieldSpec(DataType.CT2UintString, 8, (int)0)
        };  
    }
}
