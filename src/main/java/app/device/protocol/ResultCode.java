/*
 * Outcome codes, returned for example by Transport.transmit.
 */
package app.device.protocol;

public enum ResultCode
{
    OK,
    TIMEOUT,
    ACK_NOT_RECEIVED,
    PROTOCOL_NOT_RUNNING,
    PROTOCOL_BUSY,
    INTERNAL_EXCEPTION,
    PARAMETER_ERROR,
    DEVICE_ERROR,
    THREAD_ERROR,
    MESSAGE_FAILED
}
