/*
 * States of a ride-share reservation, from locking through payment and authorization to
 * consumption, cancellation or timeout.
 */
package com.cyridor.common.data.rideshare;

public enum ReservationStatus {

	LOCKED, 
	PROCESSING_PAYMENT,
	AUTHORIZED, 
	CONSUMED, 
	CANCELLED, 
	TIMEDOUT;
	
}
