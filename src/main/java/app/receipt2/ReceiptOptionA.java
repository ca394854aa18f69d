/*
 * Seven constants; ExtraField stores one and round-trips it by name().
 */
package app.receipt2;

public enum ReceiptOptionA {
	T,
	E,
	A,
	P,
	K,
	L,
	M;

}
