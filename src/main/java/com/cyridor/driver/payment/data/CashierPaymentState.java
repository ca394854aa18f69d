/*
 * Holds the cashier state for one job: its currency, tariff and meter settings, the core meter
 * state, and one ClientPaymentStatus per client.
 */
package com.cyridor.driver.payment.data;

import com.cyridor.common.quanetro.core.CoreMeterState;

import java.util.ArrayList;

public class CashierPaymentState {
	/**
	 * Stages of a client's payment; ClientPaymentStatus starts each client at CALCULATING_COST.
	 */
	public enum CashierPaymentStage {
		CALCULATING_COST,
		RECEIVING_PAYMENT,
		DONE
	}
	
	public long jobId;
	public String currency;
	public String tariff_id;
	public String units;
	public String meterMode;
	public boolean allowZeroCompanySetting;
	public CoreMeterState coreMeterState;
	public ArrayList<ClientPaymentStatus> paymentStatuses = new ArrayList<ClientPaymentStatus>();
}
