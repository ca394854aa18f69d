package app.records;

import records.BaseFile;
import layout.FileGroup;

/**
 * A record of the records family, the payload ResultBinderC hands to ResultListenerC. Its file code
 * and layout (buildFields) come from the concrete file.
 */
public abstract class SummaryRecord extends BaseFile {

    protected SummaryRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
