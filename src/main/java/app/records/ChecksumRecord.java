package app.records;

import records.BaseFile;
import layout.FileGroup;

/**
 * A record of the records family, the payload StateBinderC hands to StateListenerC. Its file code
 * and layout (buildFields) come from the concrete file.
 */
public abstract class ChecksumRecord extends BaseFile {

    protected ChecksumRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
