/*
 * A closed set of failure reasons for a retrieve action. Each reason is a Parcelable subclass with
 * no fields. Every subclass writes a single int 1 to the parcel, and its creator reads and
 * discards one int before building a new instance, so writing and reading stay in step. No
 * subclass overrides equals, so two separately built instances compare unequal, and callers must
 * tell reasons apart with instanceof.
 */
package com.zalsavel.android.qrc.refund;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Retrieve action failure reasons.
 */
public abstract class RetrieveFailureReason implements Parcelable {

    /**
     * This reason has no payload, and every parcel round trip yields a new instance rather than a
     * shared one.
     */
    public static final class TechnicalError extends RetrieveFailureReason {

        /**
         * Android looks up this public static CREATOR field to unparcel the type, so without it
         * reading a TechnicalError from a parcel fails.
         */
        public static final Parcelable.Creator<TechnicalError> CREATOR = new TechnicalErrorCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes one marker int whose value is never checked. The creator must consume exactly
            // one int so that data written after this object stays aligned.
            parcel.writeInt(1);
        }

        private static final class TechnicalErrorCreator implements Parcelable.Creator<TechnicalError> {

            @Override
            public final TechnicalError createFromParcel(Parcel parcel) {
                // Consumes the marker int written by writeToParcel and discards its value.
                parcel.readInt();
                return new TechnicalError();
            }

            @Override
            public final RetrieveFailureReason.TechnicalError[] newArray(int size) {
                // Returns an array of the requested size with null slots, as the
                // Parcelable.Creator contract expects.
                return new TechnicalError[size];
            }
        }
    }

    /**
     * Uses the same one-int layout as TechnicalError, so only the type carries meaning.
     */
    public static final class NotFound extends RetrieveFailureReason {

        public static final Parcelable.Creator<NotFound> CREATOR = new NotFoundCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }

        private static final class NotFoundCreator implements Parcelable.Creator<NotFound> {

            @Override
            public final NotFound createFromParcel(Parcel parcel) {
                // The read must mirror the single writeInt above, or later fields in the same
                // parcel would be read from the wrong position.
                parcel.readInt();
                return new NotFound();
            }

            @Override
            public final RetrieveFailureReason.NotFound[] newArray(int size) {
                return new NotFound[size];
            }
        }
    }

    /**
     * Parcels identically to the other reasons, so a reader tells them apart only by which CREATOR
     * it uses.
     */
    public static final class NotAuthenticated extends RetrieveFailureReason {

        public static final Parcelable.Creator<NotAuthenticated> CREATOR = new NotAuthenticatedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }

        private static final class NotAuthenticatedCreator implements Parcelable.Creator<NotAuthenticated> {

            @Override
            public final NotAuthenticated createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotAuthenticated();
            }

            @Override
            public final RetrieveFailureReason.NotAuthenticated[] newArray(int size) {
                return new NotAuthenticated[size];
            }
        }
    }

    /**
     * Uses the same single-marker parcel format as its siblings.
     */
    public static final class NetworkError extends RetrieveFailureReason {

        public static final Parcelable.Creator<NetworkError> CREATOR = new NetworkErrorCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }

        private static final class NetworkErrorCreator implements Parcelable.Creator<NetworkError> {

            @Override
            public final NetworkError createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NetworkError();
            }

            @Override
            public final RetrieveFailureReason.NetworkError[] newArray(int size) {
                return new NetworkError[size];
            }
        }
    }

    /**
     * Uses the same single-marker parcel format, and unparcelling builds a new instance each time.
     */
    public static final class NotAuthorized extends RetrieveFailureReason {

        public static final Parcelable.Creator<NotAuthorized> CREATOR = new NotAuthorizedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }

        private static final class NotAuthorizedCreator implements Parcelable.Creator<NotAuthorized> {

            @Override
            public final NotAuthorized createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotAuthorized();
            }

            @Override
            public final RetrieveFailureReason.NotAuthorized[] newArray(int size) {
                return new NotAuthorized[size];
            }
        }
    }

    /**
     * Because the constructor is private, only the nested classes can extend this type, so the
     * five reasons here are the whole set.
     */
    private RetrieveFailureReason() {
    }
}
