/*
 * Marks what a stop allows when kept in a set, as embarking, disembarking or both.
 */
package com.cyridor.common.data.rideshare.line.stops;

public enum Actions
{
	EMBARK,
	DISEMBARK
}
