package types;

import app.card.codec.FieldType;

/** Field encodings as one family of card files names them; each is the card codec's type of the same name. */
public enum DataType {
    CT2Bool,
    CT2Byte,
    CT2ByteArray,
    CT2Date6ByteFormat,
    CT2DateTextFormat8_4,
    CT2StringFixed,
    CT2UInt16,
    CT2UInt24,
    CT2UInt32,
    CT2Uint3ByteArray,
    CT2UintString;

    private final FieldType fieldType = FieldType.valueOf(name());

    public FieldType fieldType() {
        return fieldType;
    }
}
