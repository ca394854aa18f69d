/*
 * Rate and per-time pair that Jackson maps to the keys rate and per; per defaults to 1.
 */
package com.cyridor.common.data.tariff.formula.components;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimeRate {
	@JsonProperty("rate")
	public float mRate = 0f;
	@JsonProperty("per")
	public float mPerTime = 1f;
}
