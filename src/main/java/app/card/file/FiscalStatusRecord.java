package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/**
 * The device's extended (fiscal) status record, the payload of the display-extended-status event.
 * Its file code and layout come from the concrete file: ExtendedStatusLayout ("E1").
 */
public abstract class FiscalStatusRecord extends BaseFile {

    protected FiscalStatusRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
