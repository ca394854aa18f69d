/*
 * Describes the record keyed by 'R' and 'Q', registered through handlersRQ. It picks one of three
 * versions of its layout from the record length.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class VersionedLayout extends BaseFile implements BindingListener
{
    public VersionedLayout()
    {
        super((byte)"RQ".charAt(0), (byte)"RQ".charAt(1), FileGroup.TAX, FileGroup.PC);
    }
    
    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersRQ.dispatch(registry, this); 
    }
    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersRQ.count() > 0;
    }
    
    /**
     * Names the three layout versions. createFields chooses among them from the count.
     */
    private static enum Version
    {
        V01((byte)1),
        V02((byte)2),
        V03((byte)3);

        private byte code;

        Version(byte code)
        {
            this.code = code;
        }
    }

    @Override    
    protected FieldSpec[] createFields(int count)
    {
        FieldSpec[] spec;

        Version version = Version.V01;
        
        // Count 8 gives V02 and 16 gives V03. Every other count, including 0, falls back to V01.
        if (count == 8)  version = Version.V02;
        if (count == 16) version = Version.V03;

        // The array length matches the fields each version fills below: 2, 3 or 5. The default arm
        // cannot be reached with the three constants.
        switch(version)
        {
            case V01:
                spec = new FieldSpec[2];
                break;
                
            case V02:
                spec = new FieldSpec[3];
                break;

            case V03:
                spec = new FieldSpec[5];
                break;
            
            default:
                spec = new FieldSpec[2];
                break;
        }

        // The two leading fields total 6 bytes. V02 adds a 16-bit field to reach 8, and V03 adds
        // that plus two 32-bit fields to reach 16, matching the counts that select them.
        spec[0] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        spec[1] = new FieldSpec(2, DataType.CT2UInt16, (int)0);

        if (version == Version.V02)
        {
            spec[2] = new FieldSpec(2, DataType.CT2UInt16, (int)0);
        }
        else if (version == Version.V03)
        {
            spec[2] = new FieldSpec(2, DataType.CT2UInt16, (int)0);
            spec[3] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
            spec[4] = new FieldSpec(4, DataType.CT2UInt32, (long)0);
        }
        
        return spec;
    }
}
