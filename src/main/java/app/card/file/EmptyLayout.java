/*
 * Describes the record keyed by 'B' and '0', which registers through handlersB0 and declares no
 * fields at all.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class EmptyLayout extends BaseFile implements BindingListener
{
    public EmptyLayout()
    {
        super((byte)"B0".charAt(0), (byte)"B0".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersB0.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersB0.count() > 0;
    }
    
    @Override
    protected FieldSpec[] createFields(int count)
    {              
        // The same empty array comes back for every count, so none of the record's data is mapped
        // to a field.
        return new FieldSpec[] {};
    }
}
