package app.records;

import records.BaseFile;
import layout.FileGroup;

/**
 * A record of the records family, the payload ValueBinderA hands to ValueListenerA. Its file code
 * and layout (buildFields) come from the concrete file.
 */
public abstract class ExtraRecord extends BaseFile {

    protected ExtraRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
