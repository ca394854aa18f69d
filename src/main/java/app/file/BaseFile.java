package app.file;

import app.card.core.FieldSpec;
import layout.FileGroup;

/**
 * A file kept as its raw body: the two command bytes and the body bytes, with no field layout.
 * Printer requests are built this way from their encoded bytes, and files received from the
 * printer are handed on this way.
 */
public class BaseFile extends app.card.core.BaseFile {

    /**
     * @param command the two command characters, e.g. "SD": command then sub-command
     */
    public BaseFile(String command, byte[] body, FileGroup source, FileGroup target) {
        this((byte) command.charAt(0), (byte) command.charAt(1), body, source, target);
    }

    public BaseFile(byte command, byte subCommand, byte[] body, FileGroup source, FileGroup target) {
        super(command, subCommand, source.domain(), target.domain());
        data = body;
    }

    public byte[] getBody() {
        return data;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        return new FieldSpec[0];
    }
}
