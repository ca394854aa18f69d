package layout;

import types.DataType;

/** A field of a layout-family card file: the card core's field spec, typed by DataType. */
public class FieldSpec<T> extends app.card.core.FieldSpec<T> {

    public FieldSpec(int size, DataType type, T defaultValue) {
        super(size, type.fieldType(), defaultValue);
    }

    public FieldSpec(DataType type, int size, T defaultValue) {
        super(type.fieldType(), size, defaultValue);
    }

    public FieldSpec(int size, int minSize, int maxSize, DataType type, T defaultValue) {
        super(size, minSize, maxSize, type.fieldType(), defaultValue);
    }
}
