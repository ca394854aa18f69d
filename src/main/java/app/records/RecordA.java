package app.records;

import records.BaseFile;
import layout.FileGroup;

/**
 * A record of the records family, the payload EventBinderC hands to EventListenerC. Its file code
 * and layout (buildFields) come from the concrete file.
 */
public abstract class RecordA extends BaseFile {

    protected RecordA(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
