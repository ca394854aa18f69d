package app.printer.errors;

import layout.BaseFile;
import layout.FileGroup;

/**
 * The printer spooler status the device reports, the payload of the printer-spooler-status event.
 * Its file code and layout come from the concrete file.
 */
public abstract class PrinterError extends BaseFile {

    protected PrinterError(byte command, byte subCommand, FileGroup source, FileGroup target) {
        super(command, subCommand, source, target);
    }
}
