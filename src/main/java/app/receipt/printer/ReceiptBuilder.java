/*
 * Common contract for receipt formats: add lines one at a time, then get the encoded bytes.
 */
package app.receipt.printer;

import java.io.IOException;

public interface ReceiptBuilder {

	enum Alignment {LEFT, RIGHT, CENTER};

	public ReceiptBuilder addLine(String line);

	public byte[] getData() throws IOException;

}
