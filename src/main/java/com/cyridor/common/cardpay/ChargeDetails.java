package com.cyridor.common.cardpay;

/**
 * What a card payment charges: the fare (base), anything added on top (extra) and their total,
 * in minor units of currency; masked_card is the card number as the processor shows it.
 */
public class ChargeDetails
{
	public String currency;
	public long base_amount;
	public long extra_amount;
	public long total_amount;
	public String masked_card = "";
}
