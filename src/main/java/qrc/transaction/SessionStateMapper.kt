package qrc.transaction

/**
 * Converts a QrcSession.SessionState to a QrcFlow.Status
 */
public fun QrcSession.SessionState.toFlowState(): QrcFlow.Status = when (this) {
    is QrcSession.SessionState.Initial -> QrcFlow.Status.Initial
    is QrcSession.SessionState.FetchingUrl -> QrcFlow.Status.Starting
    is QrcSession.SessionState.HasSocket.Connecting -> QrcFlow.Status.Starting
    is QrcSession.SessionState.HasSocket.Subscribing -> QrcFlow.Status.Starting
    is QrcSession.SessionState.HasSocket.Subscribed -> QrcFlow.Status.QrCodePayload(this.session.payload)
    is QrcSession.SessionState.HasSocket.Scanned -> QrcFlow.Status.Scanned
    is QrcSession.SessionState.HasSocket.Processed -> QrcFlow.Status.Authorizing
    is QrcSession.SessionState.FetchingResult -> QrcFlow.Status.Authorizing
    is QrcSession.SessionState.Completed -> QrcFlow.Status.Completed(this.payment)
    is QrcSession.SessionState.Failed -> QrcFlow.Status.Failed(this.reason)
}
