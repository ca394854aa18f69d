/*
 * Builds the layout of the record keyed by 'S' and 'B' from the record length alone. variantFor
 * maps the count to a Variant, and fieldCountFor sizes the array. fillCommonFields then sets the
 * six shared leading fields, and createFields adds the variant's own fields so that every slot
 * ends up filled.
 */
package app.card.file;

import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import java.util.GregorianCalendar;

public class VariantLayout extends AbstractStatusRecord
{
    public VariantLayout()
    {
        super((byte)"SB".charAt(0), (byte)"SB".charAt(1), FileGroup.TAX, FileGroup.PC);
    }

    /**
     * The field sizes of India20, Singapore and SingaporeWithClock add up to exactly 33, 68 and
     * 76, the counts that select them. Standard totals 28 but is chosen for every other count.
     */
    public static enum Variant
    {
        Standard,
        India20,
        Singapore,
        SingaporeWithClock
    }

    /**
     * Must equal the highest index written in createFields plus one. A mismatch leaves null slots
     * or throws ArrayIndexOutOfBoundsException.
     */
    private int fieldCountFor(Variant variant)
    {
        switch (variant)
        {
            case India20:
                return 8;
            
            case Singapore:
                return 14;

            case SingaporeWithClock:
                return 17;

            default:
            case Standard:     
                return 7;
        }
    }

    /**
     * Only the exact counts 76, 68 and 33 pick a special variant. Any other count, including 0 or
     * a negative one, yields Standard, so this method never returns null.
     */
    private Variant variantFor(int count)
    {
        Variant variant = Variant.Standard;
 
        if (count == 76)
        {
            variant = Variant.SingaporeWithClock;
        }
        else if (count == 68)
        {
            variant = Variant.Singapore;
        }
        else if (count == 33)
        {
            variant = Variant.India20;
        }
        
        return variant;
    }

    /**
     * Fills indexes 0 to 5 with four bytes and two size-8 numeric strings, 20 bytes in total.
     * Every variant's array has at least 7 slots, so these writes always fit.
     */
    private void fillCommonFields(FieldSpec[] spec)
    {
        spec[0] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[1] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[2] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        spec[3] = new FieldSpec(1, DataType.CT2Byte, (byte)0);
        
        spec[4] = new FieldSpec(8, DataType.CT2UintString, (int)0);
        spec[5] = new FieldSpec(8, DataType.CT2UintString, (int)0);
    } 

    @Override    
    protected FieldSpec[] createFields(int count)
    {
        Variant variant = variantFor(count);

        FieldSpec[] result = new FieldSpec[fieldCountFor(variant)];
        
        fillCommonFields(result);

        switch(variant)
        {
            case India20:
                result[6] = new FieldSpec(8, DataType.CT2UintString, (int)0);
                result[7] = new FieldSpec(5, DataType.CT2UintString, (int)0);
                break;
            
            case Singapore:
            case SingaporeWithClock:
                // Singapore adds 5+5+5+6+6+6+9+6 = 48 to the common 20, giving 68.
                result[6] = new FieldSpec(5, DataType.CT2UintString, (int)0);
                result[7] = new FieldSpec(5, DataType.CT2UintString, (int)0);
                result[8] = new FieldSpec(5, DataType.CT2ByteArray, new byte[5]);
                result[9] = new FieldSpec(6, DataType.CT2UintString, (int)0);
                result[10] = new FieldSpec(6, DataType.CT2UintString, (int)0);
                result[11] = new FieldSpec(6, DataType.CT2UintString, (int)0);
                result[12] = new FieldSpec(9, DataType.CT2UintString, (int)0);
                result[13] = new FieldSpec(6, DataType.CT2ByteArray, new byte[6]);

                // The clock variant appends a 6-size date, a flag and a byte. That adds 8 to
                // Singapore's 68 and reaches 76.
                if (variant == Variant.SingaporeWithClock)
                {
                    result[14] = new FieldSpec(6, DataType.CT2Date6ByteFormat, new GregorianCalendar());
                    result[15] = new FieldSpec(1, DataType.CT2Bool, false);
                    result[16] = new FieldSpec(1, DataType.CT2Byte, (int)0);
                }

                break;

            default:
            case Standard:
                result[6] = new FieldSpec(8, DataType.CT2UintString, (int)0);
                break;
        }

        return result; 
    }
}
