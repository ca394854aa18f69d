/*
 * Report template id, -1 by default, plus the names for its amount, period start and end, account
 * and payment-type values.
 */
package com.cyridor.common.data.quickbooks;

public class QuickbooksReportTemplate {
	
	public int template_id=-1;
	
	public String amount="payable";
	
	public String start="start";
	public String end= "end";
		
	public String account="account";
	
	public String payment_type="fx.primary_fop";
}
