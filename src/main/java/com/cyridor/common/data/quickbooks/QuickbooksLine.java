package com.cyridor.common.data.quickbooks;

public class QuickbooksLine {
	
	//quickbooks sales receipt / invoice
	public String register_as = "salesreceipt";
	/**
	 * Placeholders sit in double braces; "pick-up" uses a hyphen while the others use underscores.
	 */
	public String description = "{{job_id}}  Taxiride from {{pick-up}} to {{drop_off}}";
	public int item_ref=-1;
	
	public String taxcode_ref="NON";
	
	//set true if we should provide the customer info
	public boolean reference_customer=false;

}
