/*
 * Pairs an event payload with its managed flag and message ID.
 */
package api

class Event2<out T>(
    val obj: T,
    val managed: Boolean,
    val messageID: Int
)
