package app.card.file;

import layout.BaseFile;
import layout.FileGroup;

/**
 * A record carrying a large buffer, the payload ValueBinderD hands to ValueListenerD. Its file code
 * and layout come from the concrete file.
 */
public abstract class LargeBufferRecord extends BaseFile {

    protected LargeBufferRecord(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
