/*
 * Contract for items with a nullable timestamp and a sequence number.
 */
package quanetro

import java.util.Date

interface Timestamped {
    val timestamp: Date?
    val sequenceNumber: Int
}
