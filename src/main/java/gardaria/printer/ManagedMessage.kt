package gardaria.printer

/**
 * A message from the meter, [isManaged] when it is the response a request waited for rather than
 * an event the meter sent on its own.
 */
data class ManagedMessage<out T>(val messageData: T, val isManaged: Boolean)
