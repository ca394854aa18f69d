/*
 * Mutable record that ties a job, its owner and a ticket holder together by numeric id.
 */
package com.cyridor.common.data.rideshare;

public class RideShareTicket {
    public enum VerificationState {
        PENDING,
        ACCEPTED,
        DENIED,
        CANCELLED
    }
    public long job_id;
    public long ticket_holder_id;
    public long job_owner_id;
    /**
     * No default is assigned, so this stays null until it is set.
     */
    public VerificationState verification_state;
}
