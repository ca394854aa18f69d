/*
 * Describes the record keyed by 'I' and 'D', registered through handlersID. Its layout is four
 * numeric-string, fixed-string and date-text fields, plus an optional fifth field chosen by the
 * count.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import java.util.GregorianCalendar;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class IdentityLayout extends BaseFile implements BindingListener
{
    public IdentityLayout()
    {
        super((byte)"ID".charAt(0), (byte)"ID".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersID.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersID.count() > 0;
    }    
    
    @Override
    protected FieldSpec[] createFields(int count)
    {
        // counts above 34 add a fifth field
        boolean extended = (count > 34);
        
        // The first four sizes add up to 4+10+8+12 = 34. A count of 34 keeps four fields, while a
        // count of 40 adds the 6-size field at index 4.
        FieldSpec[] fields = new FieldSpec[extended ? 5 : 4];

        fields[0] = new FieldSpec(4, DataType.CT2UintString, 0);
        // Defaults to ten zero characters, matching the size of 10.
        fields[1] = new FieldSpec(10, DataType.CT2StringFixed, "0000000000");
        fields[2] = new FieldSpec(8, DataType.CT2UintString, 0);
        fields[3] = new FieldSpec(12,DataType.CT2DateTextFormat8_4, new GregorianCalendar());

        if (extended)
        {
            fields[4] = new FieldSpec(6, DataType.CT2UintString, 0);  
        }

        return fields;
    }
    
}
