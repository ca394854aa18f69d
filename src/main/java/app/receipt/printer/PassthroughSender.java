/*
 * A printer that sends nothing: print reports success at once and hands the given bytes back as
 * the result.
 */
package app.receipt.printer;

import printer.Printer;
import printer.PrintCallback;
import printer.PrintResult;

public class PassthroughSender implements Printer {

	@Override
	public void print(byte[] data, PrintCallback callback) {
		callback.onSuccess(new PrintResult() {
			@Override
			public byte[] getData() {
				return data;
			}
		});
	}

}
