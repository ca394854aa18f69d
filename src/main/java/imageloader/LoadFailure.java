package imageloader;

/**
 * Pairs one of five failure reasons with the Throwable behind it. Both fields are final and are
 * set only in the constructor.
 */
public class LoadFailure {

    public enum FailureReason2 {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final FailureReason2 reason;
    private final Throwable cause;

    public LoadFailure(FailureReason2 reason, Throwable cause)
    {
        this.reason = reason;
        this.cause = cause;
    }

}
