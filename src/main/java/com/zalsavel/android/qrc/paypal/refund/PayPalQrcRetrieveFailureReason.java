/*
 * Models the ways a PayPal QR code retrieval can fail as five stateless Parcelable subclasses of
 * one abstract base. Each subclass passes a fixed label up to the base, which keeps it only for
 * toString. Parcelling writes a single int marker, and reading consumes that int and builds a
 * fresh instance. As a result, object identity does not survive a parcel round trip, and since
 * equals is not overridden, callers should compare reasons by type rather than by equality.
 */
package com.zalsavel.android.qrc.paypal.refund;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PayPalQrcRetrieveFailureReason implements Parcelable {

    /**
     * Fixed label supplied by each subclass and read only by toString.
     */
    private final String description;

    private PayPalQrcRetrieveFailureReason(String description) {
        this.description = description;
    }

    // Constructor used by the subclasses below
    public PayPalQrcRetrieveFailureReason(String description, DefaultConstructorMarker marker) {
        // The marker argument is ignored, and every subclass passes null for it.
        this(description);
    }

    @Override
    public String toString() {
        // A NotFound instance, for example, yields "PayPalQrcRetrieveFailureReason#NotFound".
        return Intrinsics.stringPlus("PayPalQrcRetrieveFailureReason#", description);
    }

    /**
     * Reason with no payload; its parcel form is just one int.
     */
    public static final class TechnicalError extends PayPalQrcRetrieveFailureReason {

        public TechnicalError() {
            super("TechnicalError", null);
        }

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The 1 is only a marker. No fields are written because the type carries no state.
            parcel.writeInt(1);
        }

        /**
         * Parcelable requires a static CREATOR so that a Parcel can rebuild this type when reading
         * it back.
         */
        public static final Creator<TechnicalError> CREATOR = new Creator<TechnicalError>() {
            @Override
            public final TechnicalError createFromParcel(Parcel parcel) {
                // Consumes the marker so the parcel position lines up with whatever follows it;
                // the value itself is not checked.
                parcel.readInt();
                return new TechnicalError();
            }

            @Override
            public final TechnicalError[] newArray(int size) {
                // Returns an array of nulls of the requested size, which Parcel fills when reading
                // typed arrays.
                return new TechnicalError[size];
            }
        };
    }

    /**
     * Same one-int parcel layout as TechnicalError, labelled NetworkError.
     */
    public static final class NetworkError extends PayPalQrcRetrieveFailureReason {

        public NetworkError() {
            super("NetworkError", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final Creator<NetworkError> CREATOR = new Creator<NetworkError>() {
            @Override
            public final NetworkError createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NetworkError();
            }

            @Override
            public final NetworkError[] newArray(int size) {
                return new NetworkError[size];
            }
        };
    }

    /**
     * Same one-int parcel layout as TechnicalError, labelled NotFound.
     */
    public static final class NotFound extends PayPalQrcRetrieveFailureReason {

        public NotFound() {
            super("NotFound", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final Creator<NotFound> CREATOR = new Creator<NotFound>() {
            @Override
            public final NotFound createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotFound();
            }

            @Override
            public final NotFound[] newArray(int size) {
                return new NotFound[size];
            }
        };
    }

    /**
     * Same one-int parcel layout as TechnicalError, labelled NotAuthenticated.
     */
    public static final class NotAuthenticated extends PayPalQrcRetrieveFailureReason {

        public NotAuthenticated() {
            super("NotAuthenticated", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final Creator<NotAuthenticated> CREATOR = new Creator<NotAuthenticated>() {
            @Override
            public final NotAuthenticated createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotAuthenticated();
            }

            @Override
            public final NotAuthenticated[] newArray(int size) {
                return new NotAuthenticated[size];
            }
        };
    }

    /**
     * Same one-int parcel layout as TechnicalError, labelled NotAuthorized.
     */
    public static final class NotAuthorized extends PayPalQrcRetrieveFailureReason {

        public NotAuthorized() {
            super("NotAuthorized", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final Creator<NotAuthorized> CREATOR = new Creator<NotAuthorized>() {
            @Override
            public final NotAuthorized createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotAuthorized();
            }

            @Override
            public final NotAuthorized[] newArray(int size) {
                return new NotAuthorized[size];
            }
        };
    }
}
