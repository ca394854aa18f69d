/*
 * Holds only a terms-of-service URL for ride sharing.
 */
package com.cyridor.common.data.rideshare.legal;

public class LegalInfo {
	public String tos_url;
}
