package analytics2

/**
 * What a timed connection event was measured against.
 */
sealed class Connection {
    data class Endpoint(val host: String) : Connection()
}
