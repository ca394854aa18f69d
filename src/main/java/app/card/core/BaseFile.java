package app.card.core;

/**
 * A card file: a record with two id bytes (command, sub-command) sent from one domain to another,
 * whose body is a run of fields. Each file type gives its layout for a body length in
 * createFields; parse reads a body through that layout and getValue reads the fields back. A field
 * not yet read holds its default.
 */
public abstract class BaseFile {

    private final byte command;
    private final byte subCommand;
    private final FileDomain source;
    private final FileDomain target;
    /** The body being read (empty before parse); layouts that depend on its content look here. */
    protected byte[] data = new byte[0];
    private FieldSpec[] fields;
    private Object[] values;

    protected BaseFile(byte command, byte subCommand, FileDomain source, FileDomain target) {
        this.command = command;
        this.subCommand = subCommand;
        this.source = source;
        this.target = target;
    }

    /** The layout of a body of the given length. */
    protected abstract FieldSpec[] createFields(int length);

    /** The layout of rawData, a body of count bytes: by default the layout for its length. */
    protected FieldSpec[] createFieldsFromData(int count, byte[] rawData) {
        return createFields(count);
    }

    public byte getCommand() {
        return command;
    }

    public byte getSubCommand() {
        return subCommand;
    }

    public FileDomain getSource() {
        return source;
    }

    public FileDomain getTarget() {
        return target;
    }

    /**
     * Reads body through the layout for its length. Fields are read in order; when the body ends
     * on a field boundary the fields after it keep their defaults. A variable field takes the bytes
     * left, up to its maximum. Throws IllegalArgumentException when the body ends inside a field.
     */
    public BaseFile parse(byte[] body) {
        data = body;
        FieldSpec[] layout = createFieldsFromData(body.length, body);
        Object[] read = defaults(layout);
        int offset = 0;
        for (int i = 0; i < layout.length && offset < body.length; i++) {
            FieldSpec spec = layout[i];
            int left = body.length - offset;
            int width = spec.isVariable() ? Math.min(left, spec.getMaxSize()) : spec.getSize();
            if (width > left || width < spec.getMinSize()) {
                throw new IllegalArgumentException("Field " + i + " of " + idText() + " needs "
                        + width + " bytes, " + left + " left");
            }
            read[i] = spec.getType().decode(body, offset, width);
            offset += width;
        }
        fields = layout;
        values = read;
        return this;
    }

    /** Number of fields in the current layout (the layout for an empty body before parse). */
    public int getFieldCount() {
        ensureFields();
        return fields.length;
    }

    /** The value of field index. */
    public Object getValue(int index) {
        ensureFields();
        return values[index];
    }

    private void ensureFields() {
        if (fields == null) {
            fields = createFieldsFromData(0, data);
            values = defaults(fields);
        }
    }

    private static Object[] defaults(FieldSpec[] layout) {
        Object[] result = new Object[layout.length];
        for (int i = 0; i < layout.length; i++) {
            result[i] = layout[i].getDefaultValue();
        }
        return result;
    }

    private String idText() {
        return "" + (char) command + (char) subCommand;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + idText() + ")";
    }
}
