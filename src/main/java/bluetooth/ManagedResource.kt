/*
 * Marker interface that adds nothing to ReadableChannel.
 */
package bluetooth

interface ManagedResource : ReadableChannel
