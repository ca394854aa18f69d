/*
 * Provider identity, company and time zone id, plus prebook notice limits whose object is created
 * up front.
 */
package com.cyridor.common.data.provider;

public class ProviderInfo {

	public long provider_id;
	public int company_id;
	public String name;
	public String time_zone_id;
	public Notice prebook_notice = new Notice();
	
	public static class Notice {
		public long max;
		public long min;
	}
	
}
