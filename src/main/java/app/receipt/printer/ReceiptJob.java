/*
 * Pairs a receipt under construction with a step that prints it and reports the outcome through a
 * callback.
 */
package app.receipt.printer;

import printer.PrintCallback;

public interface ReceiptJob {
	public ReceiptBuilder getReceipt();
	public void generate(PrintCallback callback);
}
