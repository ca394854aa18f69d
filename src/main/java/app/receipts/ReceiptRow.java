/*
 * Read-only view of one receipt: id, time, amounts and rendered summary.
 */
package app.receipts;

public interface ReceiptRow {
    String getId();

    long timeMillis();

    long subtotal();

    long vat();

    long total();

    String summary();
}
