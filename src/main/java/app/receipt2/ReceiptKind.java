/*
 * Declares three constants, T, N and R, with no state.
 */
package app.receipt2;

public enum ReceiptKind {
	T,
	N,
	R;
}
