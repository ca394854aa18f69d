package app.card.core;

import app.card.codec.FieldType;

/**
 * One field of a card file layout: its encoding, its width in bytes and the value it holds until a
 * record is read. A fixed field has size == minSize == maxSize; a variable field (minSize <
 * maxSize) takes what is left of the record, at least minSize and at most maxSize bytes.
 *
 * @param <T> value type
 */
public class FieldSpec<T> {

    private final int size;
    private final int minSize;
    private final int maxSize;
    private final FieldType type;
    private final T defaultValue;

    public FieldSpec(int size, FieldType type, T defaultValue) {
        this(size, size, size, type, defaultValue);
    }

    public FieldSpec(FieldType type, int size, T defaultValue) {
        this(size, size, size, type, defaultValue);
    }

    public FieldSpec(int size, int minSize, int maxSize, FieldType type, T defaultValue) {
        this.size = size;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public int getSize() {
        return size;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isVariable() {
        return minSize != maxSize;
    }

    public FieldType getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
