/*
 * Wait pricing: free through mDelay, then charged per started unit.
 */
package com.cyridor.common.data.tariff.formula;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StandardWaitFormula {
	
	@JsonProperty( "d" )
	public int mDelay = 0;
	
	@JsonProperty( "up" )
	public float mUnitPrice = 0;
	
	@JsonProperty( "ul" )
	public int mUnitLength = 1;
	
	public float getWaitPrice(int totalWaitTime) {
	
		if (totalWaitTime <= mDelay) {
			return 0;
		}
		else if (mUnitLength > 0) {
			
			// The +1 charges a unit as soon as waiting passes the delay: with delay 60 and unit
			// 30, a wait of 61 gives 1 unit and a wait of 90 gives 2.
			int countedPeriods = ((totalWaitTime - mDelay) / mUnitLength) + 1;
		
			return mUnitPrice * countedPeriods;
			
		}
		else {
			
			return 0;
			
		}
		
	}

}
