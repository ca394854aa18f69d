/*
 * Describes the record keyed by 'D' and '4', which registers through handlersD4 and maps no
 * fields.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class NullLayout extends BaseFile implements BindingListener
{
    public NullLayout()
    {
        super((byte)"D4".charAt(0), (byte)"D4".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersD4.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersD4.count() > 0;
    }
    
    @Override    
    protected FieldSpec[] createFields(int count)
    {
        // Returns an empty array whatever the count, so any bytes in the record stay unmapped.
        return new FieldSpec[]
        {
        };  
    }
}
