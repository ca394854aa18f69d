/*
 * Declares three constants, FI, SV and EN, with no state.
 */
package app.receipt2;

public enum ReceiptLanguage {
	FI, SV, EN;
}
