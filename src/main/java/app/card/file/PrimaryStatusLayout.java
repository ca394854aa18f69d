/*
 * Builds the layout of the record keyed by 'A' and '2' from its raw bytes and registers through
 * handlersA2. The first byte chooses one of three formats. Each format starts with a byte, a
 * 16-bit field and a 32-bit field, adds further 32-bit fields as the format number grows, and ends
 * with a 16-bit field and an array of 3-byte values.
 */
package app.card.file;

import layout.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class PrimaryStatusLayout extends BaseFile implements BindingListener
{
    public PrimaryStatusLayout()
    {
        super((byte)"A2".charAt(0), (byte)"A2".charAt(1), FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry registry)
    {
        registry.handlersA2.dispatch(registry, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry registry)
    {
        return registry.handlersA2.count() > 0;
    }

    @Override
    protected FieldSpec[] createFieldsFromData(int count, byte[] rawData)
    {
        FieldSpec[] fields;
        
        // the first byte selects the message format
        switch (rawData[0])
        {
            case 1:
                
                // In format 1 the fixed part is 1+2+4+2 = 9 bytes, followed by the array field
                // with the numbers 0, 0 and 300.
                fields = new FieldSpec[]
                {
                    new FieldSpec<>(1, DataType.CT2Byte, (byte)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(0, 0, 300, DataType.CT2Uint3ByteArray, new int[0])
                };
                
                break;
                
            case 2:
                
                // Format 2 inserts two more 32-bit fields, so its fixed part grows to 17 bytes.
                fields = new FieldSpec[]
                {
                    new FieldSpec<>(1, DataType.CT2Byte, (byte)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(0, 0, 300, DataType.CT2Uint3ByteArray, new int[0])
                };
                
                break;
                
            case 3:
                
                // Format 3 inserts three more 32-bit fields, giving a fixed part of 21 bytes.
                fields = new FieldSpec[]
                {
                    new FieldSpec<>(1, DataType.CT2Byte, (byte)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(4, DataType.CT2UInt32, (long)0),
                    new FieldSpec<>(2, DataType.CT2UInt16, (int)0),
                    new FieldSpec<>(0, 0, 300, DataType.CT2Uint3ByteArray, new int[0])
                };
                
                break;

            default:
                // Any other first byte throws. Because rawData[0] is a signed byte, a value of
                // 0xFF is reported as -1. An empty array fails earlier with
                // ArrayIndexOutOfBoundsException.
                throw new RuntimeException(String.format("Unknown A2 message format. Message type: %d", rawData[0]));
        }

        return fields;
    }
}
