/*
 * Rate-per-distance value object that Jackson reads and writes under the keys rate, per and for_,
 * with defaults 0, 1 and 0.
 */
package com.cyridor.common.data.tariff.formula.components;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DistanceRate{
	@JsonProperty("rate")
	public float mRate = 0f;
	@JsonProperty("per")
	public float mPerDistance = 1f;
	@JsonProperty("for_")
	public float mForDistance = 0f; 
	
	@JsonIgnore
	public DistanceRate copy(){
		// Builds a field-by-field duplicate, so changing the copy leaves this instance untouched.
		DistanceRate dr = new DistanceRate();
		dr.mRate = mRate;
		dr.mPerDistance = mPerDistance;
		dr.mForDistance = mForDistance; 
		return dr;
	}
}
