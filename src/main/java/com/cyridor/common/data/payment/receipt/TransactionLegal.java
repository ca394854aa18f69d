/*
 * Legal data for a transaction: the issuing company's details and its taxes, both created empty so
 * neither starts null; TaxInfo pairs a TaxMode, INHERIT by default, with a list of tax ids.
 */
package com.cyridor.common.data.payment.receipt;

import java.util.ArrayList;
import java.util.List;

public class TransactionLegal {
	public CompanyDetails company_details=new CompanyDetails();
	
	public List<Tax> taxes=new ArrayList<Tax>();
	
	public enum TaxMode {
		
		BY_ID,
		INHERIT,
		
	}
	
	static public class TaxInfo {
		public TaxMode mode=TaxMode.INHERIT;
		public ArrayList<String> tax_ids = new ArrayList<String>();
	}
	
	static public class Tax {
		public String id;
		public String number;
		public String name;
		public long rate;
	}
}
