/*
 * Shared-ride savings: fare saved and base amounts with a currency, environmental saved and base
 * CO2, plus a separate top-level co2.
 */
package com.cyridor.common.data.rideshare.legacy;

public class RideShareSavings {
	
	/**
	 * Builds both nested objects here, so a freshly constructed instance has non-null fare and
	 * env.
	 */
	public RideShareSavings() {
		fare=new FareSavings();
		env=new EnvironmentSavings();
		co2=0;
	}
	
	public FareSavings fare;
	public EnvironmentSavings env;
	public long co2;
	
	public static class FareSavings {
		public FareSavings() {
			saved_amount=0;
			base_amount=0;
			currency="";
		}
		public long saved_amount;
		public long base_amount;
		public String currency;
	}
	
	public static class EnvironmentSavings {
		public EnvironmentSavings() {
			saved_co2=0;
			base_co2=0;
		}
		public long saved_co2;
		public long base_co2;
	}

}
