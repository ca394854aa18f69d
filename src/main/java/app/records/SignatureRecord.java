package app.records;

import records.BaseFile;
import layout.FileGroup;

/**
 * A record of the records family, the payload CallbackBinderD hands to CallbackListenerC. Its file
 * code and layout (buildFields) come from the concrete file.
 */
public abstract class SignatureRecord extends BaseFile {

    protected SignatureRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
