package android.net.sip;

/**
 * Stand-in for android.net.sip.SipRegistrationListener of the Android platform (absent from the
 * android-all jar used here).
 */
public interface SipRegistrationListener {
    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
