/*
 * Base class for the cashier-side payment instructions. Each subclass fixes its numeric payment
 * type in its constructor, and fromPaymentInstruction picks the subclass from the shared
 * instruction's type and passes it the instruction's data node.
 */
package com.cyridor.driver.payment.data;

import com.cyridor.common.data.payment.instruction.PaymentInstruction;

public abstract class CashierPaymentInstruction {
	public int paymentType;
	
	public CashierPaymentInstruction(int paymentType) {
		this.paymentType = paymentType;
	}
	
	public static CashierPaymentInstruction fromPaymentInstruction(PaymentInstruction instruction) {
		switch(instruction.type) {
		case 0:
			return new CashierCashPaymentInstruction();
		case 30:
			return new CashierVoucherPaymentInstruction(instruction.data);
		case 31:
			return new CashierETicketPaymentInstruction(instruction.data);
		case 32:
			return new CashierPrePaidPaymentInstruction(instruction.data);
		case 10:
			return new CashierBilledPaymentInstruction(instruction.data);
		case 20: 
			return new CashierCardPayPaymentInstruction(instruction.data);
		// Any type not listed above yields null instead of an exception.
		default:
			return null;	
		}
	}
}
