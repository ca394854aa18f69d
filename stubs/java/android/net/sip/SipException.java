package android.net.sip;

/**
 * Stand-in for android.net.sip.SipException of the Android platform (the SIP API is absent from the
 * android-all jar used here).
 */
public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
