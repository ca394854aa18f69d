/*
 * A cash payment instruction, type 0, which carries no payment data.
 */
package com.cyridor.driver.payment.data;

public class CashierCashPaymentInstruction extends CashierPaymentInstruction {
	
	public CashierCashPaymentInstruction() {
		super(0);
	}
}
