package app.logging3

/**
 * Where and how a metrics service receives the SDK's measurements.
 */
interface ServiceConfig {
    val endpoint: String
}
