/*
 * Names the failure kinds that a reader ErrorStatus reports through its error field.
 */
package app.status

enum class ReaderErrorCode {

    EmptyDescriptor,

    EmptyResponse,

    BackendError,

    EmptyContext,

    EmptyPayload,

    EmptyCommands,

    UnsupportedConversation,

    NetworkError,

    AuthRequired,
    ;
}
