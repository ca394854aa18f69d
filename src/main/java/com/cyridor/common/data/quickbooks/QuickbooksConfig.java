/*
 * Maps a string key to each company's QuickBooks settings; the map starts empty.
 */
package com.cyridor.common.data.quickbooks;

import java.util.HashMap;

public class QuickbooksConfig {

	public HashMap<String, QuickbooksCompany> company=new HashMap<String, QuickbooksCompany>();
	
}
