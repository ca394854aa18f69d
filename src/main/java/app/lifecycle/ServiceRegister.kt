package app.lifecycle

/**
 * What a feature's setup is handed to look up the components it needs; the SDK's one is the
 * ComponentRegistry.
 */
interface ServiceRegister
