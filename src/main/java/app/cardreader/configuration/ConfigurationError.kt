/*
 * Reasons a configuration attempt fails, carried by ConfigurationState.Failed commands and
 * ErrorState events.
 */
package app.cardreader.configuration

enum class ConfigurationError {
    EmptySoftwareUpdateCommand,
    EmptyResetDeviceCommand,
    EmptyResponse,
    BackendError,
    EmptyContext,
    EmptyPayload,
    UnsupportedConversation,
    NetworkError,
    AuthRequired,
    InvalidConfiguration;
}
