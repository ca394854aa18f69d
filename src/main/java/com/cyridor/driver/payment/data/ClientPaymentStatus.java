/*
 * Tracks one client's payment within a job: its stage, its fare components, the payment entries
 * recorded so far, its discount rate, and flags for a submitted receipt and a failed requested
 * payment type.
 */
package com.cyridor.driver.payment.data;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.driver.payment.data.CashierPaymentState.CashierPaymentStage;

import java.util.ArrayList;

public class ClientPaymentStatus {
	public CashierPaymentStage stage = CashierPaymentStage.CALCULATING_COST;
	public long clientId;
	public ArrayList<FareComponent> fareComps = new ArrayList<FareComponent>();
	public ArrayList<PaymentEntry> paymentComps = new ArrayList<PaymentEntry>();
	
	public boolean failedRequestedPaymentType;
	
	public double discountRate;
	
	public boolean submittedReceipt;
	
	/**
	 * Scans the recorded entries in order and stops at the first matching type; an empty list
	 * returns false, and several entries of one type still return true.
	 */
	public boolean hasPaymentEntry(int type) {
		for(PaymentEntry pe : paymentComps) {
			if(pe.type == type) return true;
		}
		
		return false;
	}
}
