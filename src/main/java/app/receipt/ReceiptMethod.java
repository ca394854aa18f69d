/*
 * Receipt delivery choices offered by the print dialog: paper or email.
 */
package app.receipt;

public enum ReceiptMethod {PAPER, EMAIL}
