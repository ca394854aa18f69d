/*
 * Builds receipt text as tagged markup. Each line gets an alignment tag from the top of an
 * alignment stack and is wrapped in bold tags, and getData returns the accumulated text as UTF-8
 * bytes.
 */
package app.receipt.printer;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Stack;

public class EscPosReceipt implements ReceiptBuilder {

	StringBuilder text = new StringBuilder();
	/**
	 * The LEFT pushed by the constructor stays at the bottom because popAlign keeps at least one
	 * entry, so peek in alignTag always has a value.
	 */
	Stack<Alignment> alignStack = new Stack<Alignment>();

	final PrinterOutput output;
	final Context context;

	public EscPosReceipt(PrinterOutput output, Context context) {
		this.alignStack.push(Alignment.LEFT);
		this.output = output;
		this.context = context;
	}

	@Override
	public EscPosReceipt addLine(String line) {
		return pushAlign(Alignment.CENTER).appendLine(line).popAlign();
	}

	public EscPosReceipt appendLine(String line) {
		text.append(alignTag()).append("<b>").append(line).append("</b>").append("\n");
		return this;
	}

	String alignTag() {
		switch (alignStack.peek()) {
			case LEFT:
				return "[L]";
			case RIGHT:
				return "[R]";
			case CENTER:
				return "[C]";
		}
		return "[L]";
	}

	public EscPosReceipt popAlign() {
		if (alignStack.size() > 1) {
			alignStack.pop();
		}
		return this;
	}

	public EscPosReceipt pushAlign(Alignment a) {
		alignStack.push(a);
		return this;
	}

	@Override
	public byte[] getData() {
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}
}
