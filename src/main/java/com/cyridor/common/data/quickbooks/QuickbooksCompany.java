/*
 * Per-company QuickBooks export settings: separate line settings for cash and billed jobs, both
 * registered by default, plus a report template.
 */
package com.cyridor.common.data.quickbooks;

public class QuickbooksCompany {
	
	public boolean register_cashjobs = true;
	public boolean register_billedjobs = true;
	
	public QuickbooksLine cashJobs=new QuickbooksLine();
	public QuickbooksLine billedJobs=new QuickbooksLine();
	
	public QuickbooksReportTemplate reportstemplate=new QuickbooksReportTemplate();
	
	public String currency_ref = null;
}
