/*
 * Pairs an integer trip id with a Meter snapshot, compared by value.
 */
package quanetro

data class ActiveTrip(val id: Int, val meter: Meter)
