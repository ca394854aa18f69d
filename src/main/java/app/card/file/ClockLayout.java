/*
 * Describes the record keyed by the characters 'C' and 'D' in the tax and PC groups. It takes part
 * in a TaxTypeRegistry through bind and accepts, and chooses one of two layouts from the length of
 * the inherited data array.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import java.util.Date;
import java.util.GregorianCalendar;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ClockLayout extends BaseFile implements BindingListener
{
    public ClockLayout()
    {
        super((byte)"CD".charAt(0), (byte)"CD".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersCD.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersCD.count() > 0;
    }
    
    @Override    
    protected FieldSpec[] createFields(int count)
    {
        FieldSpec[] spec;

        // an 8-element data array selects the layout with the extra byte field
        if (data.length == 8) 
        {
            // The numeric arguments 6, 1 and 1 add up to 8, the length that selects this branch.
            // The date defaults to a calendar built at call time, and the count argument is not
            // used.
            spec = new FieldSpec[]
            {
                new FieldSpec(DataType.CT2Date6ByteFormat, 6, new GregorianCalendar()),
                new FieldSpec(DataType.CT2Bool, 1, false),
                new FieldSpec(DataType.CT2Byte, 1, 0)
            };
        }
        else
        {
            // Any other data length gets only the 6 and 1 fields, and the date defaults to the
            // epoch through Date(0L) instead of the current time.
            spec = new FieldSpec[]
            {
                new FieldSpec(DataType.CT2Date6ByteFormat, 6, new Date(0L)),
                new FieldSpec(DataType.CT2Bool, 1, false)
            };
        }
        
        return spec;
    }
}
