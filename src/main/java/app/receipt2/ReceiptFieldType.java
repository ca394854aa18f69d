/*
 * Gives each receipt record kind the one-letter code that begins its text form and that
 * ReceiptField.parse matches on.
 */
package app.receipt2;

import app.codes2.Coded;

public enum ReceiptFieldType implements Coded {

	RECEIPT_FIELD_DRIVER("D"),
	RECEIPT_FIELD_PAYMENT("P"),
	RECEIPT_FIELD_FARE("F"),
	RECEIPT_FIELD_EXTRA("E"),
	RECEIPT_FIELD_CARD("C"),
	;

	private final String code;

	private ReceiptFieldType(final String code) {
		this.code = code;
	}

	@Override
	public String getCode() {
		return code;
	}

}
