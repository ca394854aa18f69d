package app.printer.events;

/** Outcome of sending a file to the printer. */
public enum TransmitStatus {
    SUCCESS,
    FAILED
}
