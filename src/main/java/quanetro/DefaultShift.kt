/*
 * Immutable shift record whose Timestamped view reports driverID as the sequence number and the
 * nullable endDate as the timestamp.
 */
package quanetro

import java.util.Date

data class DefaultShift(
        val id: Int,
        val vehicleID: String,
        val driverID: Int,
        val startDate: Date,
        val endDate: Date?) : Timestamped {
    override val sequenceNumber: Int
        get() = driverID
    override val timestamp: Date?
        get() = endDate
}
