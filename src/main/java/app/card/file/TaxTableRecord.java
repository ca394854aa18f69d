package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/**
 * The device's tax table record, the payload ResultBinderA hands to ResultListenerA. Its file code
 * and layout come from the concrete file.
 */
public abstract class TaxTableRecord extends BaseFile {

    protected TaxTableRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
