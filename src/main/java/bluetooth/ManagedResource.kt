package bluetooth

/**
 * Adds no members of its own to ReadableChannel.
 */
internal interface ManagedResource : ReadableChannel
