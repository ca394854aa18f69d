package com.fenvevo.merchant.jsonRpcUtilities;

/**
 * A JSON-RPC call that failed: its message, an error code where the failure has one (0 otherwise),
 * and whether the network failed.
 */
public class JsonRpcException extends Exception {
    private int mErrorCode;
    private boolean mIOException;

    public JsonRpcException(String message) {
        super(message);
    }

    public JsonRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isIOException() {
        return mIOException;
    }

    public void setIOException(boolean ioException) {
        mIOException = ioException;
    }
}
