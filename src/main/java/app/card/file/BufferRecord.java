package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/**
 * The device's display LED status record, the payload of the display-LED-status event. Its file
 * code and layout come from the concrete file.
 */
public abstract class BufferRecord extends BaseFile {

    protected BufferRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
