/*
 * Plain data holder for a SIP account's settings, with every value, the port included, kept as a
 * string.
 */
package com.cyridor.driver.sip;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class SipAccountSettings {
	public String domain;
	public String proxy;
	public String user;
	/**
	 * Jackson skips password when reading or writing JSON, so it has to be set in code.
	 */
	@JsonIgnore
	public String password = "";
	public String auth_username;
	public String display_caller_id;
	public String port = "5060";
	public String register_expires;
	public String options_period;
}
