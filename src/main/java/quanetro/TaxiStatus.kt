/*
 * Taxi states with helper predicates; only Stopped and Hired satisfy isHiredOrStopped.
 */
package quanetro

enum class TaxiStatus {
    ForHire,
    Hired,
    Stopped,
    NoShiftStarted,
    SpecialFunction,
    Idle;

    fun isHiredOrStopped(): Boolean = isStopped() or isHired()
    fun isNotHired(): Boolean = this != Hired
    fun isHired(): Boolean = this == Hired
    fun isStopped() = this == Stopped
    fun isNotStopped(): Boolean = this != Stopped
}
