/*
 * Links a ride-share job, its owner and a ticket holder; verification_state stays null until
 * assigned.
 */
package com.cyridor.common.data.rideshare.legacy;

public class RideShareTicket {
	
	public long job_id;
	public long job_owner_id;
	public long ticket_holder_id;
	public VerificationState verification_state;
	
	public enum VerificationState {
		PENDING,
		ACCEPTED,
		DENIED,
		CANCELLED
	}


}
