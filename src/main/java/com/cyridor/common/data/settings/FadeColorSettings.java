/*
 * Gradient options for the primary and drawer colors; each fade is off by default at angle 90.
 */
package com.cyridor.common.data.settings;

public class FadeColorSettings {
	
	public boolean fade_primary = false;
	public String fade_primary_to = null;
	public int fade_primary_angle = 90;

	public boolean fade_drawer = false;
	public String fade_drawer_to = null;
	public int fade_drawer_angle = 90;
	
}
