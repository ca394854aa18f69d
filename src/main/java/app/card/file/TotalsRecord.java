package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/**
 * The device's totals record, the payload ResultBinderB hands to ResultListenerB. Its file code and
 * layout come from the concrete file.
 */
public abstract class TotalsRecord extends BaseFile {

    protected TotalsRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
