/*
 * Models why a refund failed as a fixed set of Parcelable subclasses, each carrying only a
 * human-readable message. A message is either passed in directly or produced by asking an
 * ErrorResolver to resolve a numeric code under the Device source. The constructors that take only
 * a resolver supply each subclass's default ErrorCode to that same path. Parceling writes just the
 * message string, with nothing that marks which subclass wrote it, so the reader must use the
 * CREATOR of that same subclass. Each subclass's toString returns a fixed kind name rather than
 * the message.
 */
package com.zalsavel.payments.android.payment.refunds;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.payments.android.readers.core.ErrorResolver;

import errors.ErrorCode;

/**
 * Refund failure reason
 */
abstract public class RefundFailureReason implements Parcelable {

    /**
     * Private, so only the classes nested here can extend it; this keeps the failure kinds limited
     * to the ones declared below.
     */
    private RefundFailureReason() {
    }

    /**
     * Refund failed
     */
    public static final class Failed extends RefundFailureReason {
        /**
         * Text for this failure. It is set once by the String constructor, which every other
         * constructor delegates to. It is null only if a caller passes null, and that case does
         * not survive parceling.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public Failed(final String message) {
            // Runs the private base constructor. This is permitted because the subclass is nested
            // inside the base class.
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public Failed(final int code, final ErrorResolver errorResolver) {
            // Resolves the code to text with the Device source and hands the result to the String
            // constructor. The code itself is not kept; only the resolved message is stored. A
            // null resolver fails here with a NullPointerException.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public Failed(final ErrorResolver errorResolver) {
            // Default path. new Failed(resolver) becomes Failed(REFUND_FAILED, resolver), which
            // becomes Failed(resolver.resolve(Device, REFUND_FAILED)).
            this(ErrorCode.REFUND_FAILED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            // Only a string is written and no file descriptors, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // A null destination is ignored rather than rejected, so in that case nothing is
            // written and no exception reaches the caller.
            if (dest != null) {
                // The message is the whole payload. Parcel.writeString accepts null and records it
                // as a null string, which readString later returns as null.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            // Returns the kind name, not the message, so logging via toString never shows the
            // resolved text; use getMessage for that.
            return "Failed";
        }

        /**
         * Failed creator
         */
        public static final class FailedCreator implements Creator<Failed> {
            /**
             * Private, so the public CREATOR field is the only instance. Android finds that static
             * field by its name when unparceling.
             */
            private FailedCreator() {
            }

            @Override
            public Failed createFromParcel(final Parcel source) {
                // Reads back the single string written by writeToParcel. A null source is treated
                // the same as a null string.
                final String message = source != null ? source.readString() : null;

                // A missing message yields null instead of an instance. A Failed written with a
                // null message therefore reads back as null, and callers of the creator must
                // handle a null result.
                if (message == null) {
                    return null;
                }

                // Goes through the String constructor, so no resolver is needed to rebuild the
                // reason on the receiving side.
                return new Failed(message);
            }

            @Override
            public Failed[] newArray(final int size) {
                // Allocates a null-filled array of the requested size, as the Parcelable.Creator
                // contract expects for typed array reads.
                return new Failed[size];
            }
        }

        /**
         * Failed creator
         */
        public final static FailedCreator CREATOR = new FailedCreator();
    }

    /**
     * Not found
     */
    public static final class NotFound extends RefundFailureReason {
        /**
         * Holds the resolved or supplied text, under the same rules as Failed's message.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public NotFound(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public NotFound(final int code, final ErrorResolver errorResolver) {
            // Like Failed, the code is turned into text right away under the Device source, and
            // only that text is kept.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public NotFound(final ErrorResolver errorResolver) {
            // Defaults to the refund-not-found code. The text is fixed when the object is built,
            // so later changes inside the resolver do not affect an existing instance.
            this(ErrorCode.REFUND_NOT_FOUND, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Same layout as Failed: one string and no subclass marker. Reading it with
                // another subclass's CREATOR would still succeed, but it would produce the wrong
                // kind.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            // Fixed name regardless of message, so two NotFound values with different messages
            // print the same.
            return "NotFound";
        }

        /**
         * Notfound creator
         */
        public static final class NotFoundCreator implements Creator<NotFound> {
            private NotFoundCreator() {
            }

            @Override
            public NotFound createFromParcel(final Parcel source) {
                // A null source and a null stored string both lead to the null return below.
                final String message = source != null ? source.readString() : null;

                if (message == null) {
                    return null;
                }

                return new NotFound(message);
            }

            @Override
            public NotFound[] newArray(final int size) {
                // Elements start as null; the creator never fills them itself.
                return new NotFound[size];
            }
        }

        /**
         * Notfound creator
         */
        public final static NotFoundCreator CREATOR = new NotFoundCreator();
    }

    /**
     * Refund not authorized
     */
    public static final class NotAuthorized extends RefundFailureReason {
        /**
         * Message for the not-authorized case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public NotAuthorized(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public NotAuthorized(final int code, final ErrorResolver errorResolver) {
            // Resolution happens in the constructor call, so the resolver's lookup runs once per
            // object created this way.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public NotAuthorized(final ErrorResolver errorResolver) {
            // Uses the refund-not-authorized code as its default. For example, new
            // NotAuthorized(resolver) stores resolver.resolve(Device, REFUND_NOT_AUTHORIZED).
            this(ErrorCode.REFUND_NOT_AUTHORIZED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Writes only the message, so a NotAuthorized read back keeps its text but not any
                // code it was resolved from.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            // Constant label, matching the class name.
            return "NotAuthorized";
        }

        /**
         * Notauthorized creator
         */
        public static final class NotAuthorizedCreator implements Creator<NotAuthorized> {
            private NotAuthorizedCreator() {
            }

            @Override
            public NotAuthorized createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // Reading a null message gives null rather than a NotAuthorized with a null
                // message.
                if (message == null) {
                    return null;
                }

                return new NotAuthorized(message);
            }

            @Override
            public NotAuthorized[] newArray(final int size) {
                return new NotAuthorized[size];
            }
        }

        /**
         * Notauthorized creator
         */
        public final static NotAuthorizedCreator CREATOR = new NotAuthorizedCreator();
    }

    /**
     * Refund not refundable
     */
    public static final class NotRefundable extends RefundFailureReason {
        /**
         * Message for the not-refundable case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public NotRefundable(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public NotRefundable(final int code, final ErrorResolver errorResolver) {
            // Code-based construction, identical in shape to the other subclasses: Device source,
            // then the String constructor.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public NotRefundable(final ErrorResolver errorResolver) {
            this(ErrorCode.REFUND_FAILED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // One string, in the same format as every sibling class.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "NotRefundable";
        }

        /**
         * Notrefundable creator
         */
        public static final class NotRefundableCreator implements Creator<NotRefundable> {
            private NotRefundableCreator() {
            }

            @Override
            public NotRefundable createFromParcel(final Parcel source) {
                // A null source reads as a null message.
                final String message = source != null ? source.readString() : null;

                if (message == null) {
                    // A null message leads to a null result, as in the other creators.
                    return null;
                }

                return new NotRefundable(message);
            }

            @Override
            public NotRefundable[] newArray(final int size) {
                return new NotRefundable[size];
            }
        }

        /**
         * Notrefundable creator
         */
        public final static NotRefundableCreator CREATOR = new NotRefundableCreator();
    }

    /**
     * Partial refund not supported
     */
    public static final class PartialRefundNotSupported extends RefundFailureReason {
        /**
         * Message for the partial-refund case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public PartialRefundNotSupported(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public PartialRefundNotSupported(final int code, final ErrorResolver errorResolver) {
            // Lets a caller report a specific code while keeping the PartialRefundNotSupported
            // kind.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public PartialRefundNotSupported(final ErrorResolver errorResolver) {
            // Defaults to the partial-refund-not-supported code via the resolver.
            this(ErrorCode.PARTIAL_REFUND_NOT_SUPPORTED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Parcel layout is the message alone; the receiving side must use
                // PartialRefundNotSupported.CREATOR.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            // Returns the class's simple name as a constant rather than computing it.
            return "PartialRefundNotSupported";
        }

        /**
         * Partialrefundnotsupported creator
         */
        public static final class PartialRefundNotSupportedCreator implements Creator<PartialRefundNotSupported> {
            private PartialRefundNotSupportedCreator() {
            }

            @Override
            public PartialRefundNotSupported createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // A message that was null on the writing side ends here as a null result.
                if (message == null) {
                    return null;
                }

                return new PartialRefundNotSupported(message);
            }

            @Override
            public PartialRefundNotSupported[] newArray(final int size) {
                return new PartialRefundNotSupported[size];
            }
        }

        /**
         * Partialrefundnotsupported creator
         */
        public final static PartialRefundNotSupportedCreator CREATOR = new PartialRefundNotSupportedCreator();
    }

    /**
     * Refund already refunded
     */
    public static final class AlreadyRefunded extends RefundFailureReason {
        /**
         * Message for the already-refunded case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public AlreadyRefunded(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public AlreadyRefunded(final int code, final ErrorResolver errorResolver) {
            // The resolved text replaces the code; the code is not kept.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public AlreadyRefunded(final ErrorResolver errorResolver) {
            // Default code is the already-refunded code, resolved under the Device source.
            this(ErrorCode.ALREADY_REFUNDED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Writes one possibly-null string.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "AlreadyRefunded";
        }

        /**
         * Alreadyrefunded creator
         */
        public static final class AlreadyRefundedCreator implements Creator<AlreadyRefunded> {
            private AlreadyRefundedCreator() {
            }

            @Override
            public AlreadyRefunded createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // Same null rule as the other creators: no message, no object.
                if (message == null) {
                    return null;
                }

                return new AlreadyRefunded(message);
            }

            @Override
            public AlreadyRefunded[] newArray(final int size) {
                return new AlreadyRefunded[size];
            }
        }

        /**
         * Alreadyrefunded creator
         */
        public final static AlreadyRefundedCreator CREATOR = new AlreadyRefundedCreator();
    }

    /**
     * Refund amount too high
     */
    public static final class AmountTooHigh extends RefundFailureReason {
        /**
         * Message for the amount-too-high case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public AmountTooHigh(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public AmountTooHigh(final int code, final ErrorResolver errorResolver) {
            // Device-source resolution, then delegation to the String constructor.
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public AmountTooHigh(final ErrorResolver errorResolver) {
            // Resolves the refund-amount-too-high code. No amount values are stored; only the
            // resolved text is kept.
            this(ErrorCode.REFUND_AMOUNT_TOO_HIGH, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Only the message crosses the parcel, so any amount details must already be part
                // of that text.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "AmountTooHigh";
        }

        /**
         * Amounttoohigh creator
         */
        public static final class AmountTooHighCreator implements Creator<AmountTooHigh> {
            private AmountTooHighCreator() {
            }

            @Override
            public AmountTooHigh createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // A null read yields null instead of an instance.
                if (message == null) {
                    return null;
                }

                return new AmountTooHigh(message);
            }

            @Override
            public AmountTooHigh[] newArray(final int size) {
                return new AmountTooHigh[size];
            }
        }

        /**
         * Amounttoohigh creator
         */
        public final static AmountTooHighCreator CREATOR = new AmountTooHighCreator();
    }

    /**
     * Refund insufficient funds
     */
    public static final class InsufficientFunds extends RefundFailureReason {
        /**
         * Message for the insufficient-funds case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public InsufficientFunds(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public InsufficientFunds(final int code, final ErrorResolver errorResolver) {
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public InsufficientFunds(final ErrorResolver errorResolver) {
            // Defaults to the insufficient-funds code.
            this(ErrorCode.INSUFFICIENT_FUNDS, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Single string payload, matching the creator below.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "InsufficientFunds";
        }

        /**
         * Insufficientfunds creator
         */
        public static final class InsufficientFundsCreator implements Creator<InsufficientFunds> {
            private InsufficientFundsCreator() {
            }

            @Override
            public InsufficientFunds createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // A null message read from the parcel gives a null InsufficientFunds.
                if (message == null) {
                    return null;
                }

                return new InsufficientFunds(message);
            }

            @Override
            public InsufficientFunds[] newArray(final int size) {
                return new InsufficientFunds[size];
            }
        }

        /**
         * Insufficientfunds creator
         */
        public final static InsufficientFundsCreator CREATOR = new InsufficientFundsCreator();
    }

    /**
     * Refund expired
     */
    public static final class RefundExpired extends RefundFailureReason {
        /**
         * Message for the expired case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public RefundExpired(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public RefundExpired(final int code, final ErrorResolver errorResolver) {
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public RefundExpired(final ErrorResolver errorResolver) {
            // Defaults to the refund-expired code, resolved once here.
            this(ErrorCode.REFUND_EXPIRED, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Writes the message alone; there is no expiry time or code in the parcel.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "RefundExpired";
        }

        /**
         * Refundexpired creator
         */
        public static final class RefundExpiredCreator implements Creator<RefundExpired> {
            private RefundExpiredCreator() {
            }

            @Override
            public RefundExpired createFromParcel(final Parcel source) {
                final String message = source != null ? source.readString() : null;

                // Returns null when nothing usable was read.
                if (message == null) {
                    return null;
                }

                return new RefundExpired(message);
            }

            @Override
            public RefundExpired[] newArray(final int size) {
                return new RefundExpired[size];
            }
        }

        /**
         * Refundexpired creator
         */
        public final static RefundExpiredCreator CREATOR = new RefundExpiredCreator();
    }

    /**
     * Technical error
     */
    public static final class TechnicalError extends RefundFailureReason {
        /**
         * Message for the technical-error case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public TechnicalError(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public TechnicalError(final int code, final ErrorResolver errorResolver) {
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public TechnicalError(final ErrorResolver errorResolver) {
            // Defaults to the technical-error code.
            this(ErrorCode.TECHNICAL_ERROR, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // One string, readable only by TechnicalError.CREATOR if the kind is to be kept.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "TechnicalError";
        }

        /**
         * Technicalerror creator
         */
        public static final class TechnicalErrorCreator implements Creator<TechnicalError> {
            private TechnicalErrorCreator() {
            }

            @Override
            public TechnicalError createFromParcel(final Parcel source) {
                // Reads the message; a null source counts as a null message.
                final String message = source != null ? source.readString() : null;

                if (message == null) {
                    return null;
                }

                return new TechnicalError(message);
            }

            @Override
            public TechnicalError[] newArray(final int size) {
                return new TechnicalError[size];
            }
        }

        /**
         * Technicalerror creator
         */
        public final static TechnicalErrorCreator CREATOR = new TechnicalErrorCreator();
    }

    /**
     * Network error
     */
    public static final class NetworkError extends RefundFailureReason {
        /**
         * Message for the network-error case, set once at construction.
         */
        final private String message;

        /**
         * Constructor
         *
         * @param message  error message
         */
        public NetworkError(final String message) {
            super();
            this.message = message;
        }

        /**
         * Constructor
         *
         * @param code  error code
         * @param errorResolver error resolver
         */
        public NetworkError(final int code, final ErrorResolver errorResolver) {
            this(errorResolver.resolve(ErrorResolver.Source.Device, code));
        }

        /**
         * Constructor
         *
         * @param errorResolver error resolver
         */
        public NetworkError(final ErrorResolver errorResolver) {
            // Defaults to the network-error code via the same Device-source resolution.
            this(ErrorCode.NETWORK_ERROR, errorResolver);
        }

        /**
         * Error message
         *
         * @return error message
         */
        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            if (dest != null) {
                // Message only, the same layout as every sibling.
                dest.writeString(getMessage());
            }
        }

        @Override
        public String toString() {
            return "NetworkError";
        }

        /**
         * Networkerror creator
         */
        public static final class NetworkErrorCreator implements Creator<NetworkError> {
            private NetworkErrorCreator() {
            }

            @Override
            public NetworkError createFromParcel(final Parcel source) {
                // Reads the one string this class writes.
                final String message = source != null ? source.readString() : null;

                // A null message gives a null result rather than an instance.
                if (message == null) {
                    return null;
                }

                return new NetworkError(message);
            }

            @Override
            public NetworkError[] newArray(final int size) {
                // Plain allocation for array unparceling.
                return new NetworkError[size];
            }
        }

        /**
         * Networkerror creator
         */
        public final static NetworkErrorCreator CREATOR = new NetworkErrorCreator();
    }
}
