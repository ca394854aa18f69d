package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/** Base of the status files whose fields are read back without being routed to listeners. */
public abstract class AbstractStatusRecord extends BaseFile {

    protected AbstractStatusRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
