package app.receipt.printer;

/**
 * Where a built receipt goes: the printer or document a ReceiptBuilder writes for.
 */
public interface PrinterOutput {
}
