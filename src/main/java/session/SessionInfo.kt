package session

/**
 * A location fix as requests report it: coordinates in degrees and the fix's accuracy radius in
 * meters.
 */
data class SessionInfo(
    val longitude: Double,
    val latitude: Double,
    val accuracyMeters: Double,
)
