/*
 * Dispatch modes: waiting time, distance, both, or Unknown.
 */
package app.protocol

enum class DispatchMode {
    WaitingTime,
    Distance,
    WaitingTimeAndDistance,
    Unknown;

    companion object
}
