/*
 * A reward paying a fixed Amount, with a channel and label; it is serialized under the type name
 * "monetary".
 */
package com.cyridor.common.data.reward;

import com.cyridor.common.data.cobanking.Amount;

public class FixedMonetaryReward extends Reward {
	
	public Amount amount=new Amount();
	
	public String channel;
	public String label;

}
