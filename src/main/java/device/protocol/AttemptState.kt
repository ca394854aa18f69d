/*
 * Four attempt states, in declared order: None, FirstAttempt, Retry, LastAttempt.
 */
package device.protocol

enum class AttemptState {
    None, FirstAttempt, Retry, LastAttempt
}
