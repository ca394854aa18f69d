package layout;

/**
 * A card file of the layout family: the card core's file, its end points named as FileGroups. A
 * file whose layout depends on the body's content overrides createFieldsFromData alone; it has no
 * layout for a bare length.
 */
public abstract class BaseFile extends app.card.core.BaseFile {

    protected BaseFile(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source.domain(), target.domain());
    }

    @Override
    protected FieldSpec[] createFields(int count) {
        return new FieldSpec[0];
    }
}
