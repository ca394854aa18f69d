package records;

import layout.FieldSpec;
import layout.FileGroup;

/**
 * A card file of the records family: the card core's file, whose layout for a body length comes
 * from buildFields.
 */
public abstract class BaseFile extends app.card.core.BaseFile {

    protected BaseFile(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source.domain(), target.domain());
    }

    /** The layout of a body of the given length. */
    protected abstract FieldSpec[] buildFields(int length);

    @Override
    protected final app.card.core.FieldSpec[] createFields(int length) {
        return buildFields(length);
    }
}
