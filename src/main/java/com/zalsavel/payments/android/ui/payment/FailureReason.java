/*
 * Lists why a card payment failed as a closed set of Parcelable variants, which
 * CardPaymentResult.Failed writes and reads as a nested Parcelable. Five variants carry no fields.
 * Their writeToParcel writes nothing and their creator returns a fresh instance without reading,
 * so the variant is identified only by the class name that the enclosing writeParcelable call
 * records. TechnicalError is the one variant with data: a message written and read back as a
 * single string.
 */
package com.zalsavel.payments.android.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class FailureReason implements Parcelable {
    /**
     * Private, so only the nested classes can subclass. A new failure kind must be added here with
     * its own public static CREATOR field.
     */
    private FailureReason() {

    }

    public static final class NetworkError extends FailureReason {
        /**
         * Writes no bytes, and the matching creator reads none, which keeps the parcel position
         * aligned for whatever follows.
         */
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class NetworkErrorCreator implements Creator<NetworkError> {
            private NetworkErrorCreator() {
            }

            public NetworkError createFromParcel(Parcel parcel) {
                return new NetworkError();
            }

            public NetworkError[] newArray(int size) {
                return new NetworkError[size];
            }
        }

        /**
         * Android looks up this public static CREATOR field by reflection when reading the variant
         * back, so its name and modifiers cannot change.
         */
        public static final NetworkErrorCreator CREATOR = new NetworkErrorCreator();
    }

    public static final class NotAuthorized extends FailureReason {
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class NotAuthorizedCreator implements Creator<NotAuthorized> {
            private NotAuthorizedCreator() {
            }

            public NotAuthorized createFromParcel(Parcel parcel) {
                // Ignores the parcel and returns a new instance each time. Since equals is not
                // overridden, two reads give distinct objects, and these variants are told apart
                // by type.
                return new NotAuthorized();
            }

            public NotAuthorized[] newArray(int size) {
                return new NotAuthorized[size];
            }
        }

        public static final NotAuthorizedCreator CREATOR = new NotAuthorizedCreator();
    }

    public static final class IllegalArguments extends FailureReason {
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class IllegalArgumentsCreator implements Creator<IllegalArguments> {
            private IllegalArgumentsCreator() {
            }

            public IllegalArguments createFromParcel(Parcel parcel) {
                return new IllegalArguments();
            }

            public IllegalArguments[] newArray(int size) {
                return new IllegalArguments[size];
            }
        }

        public static final IllegalArgumentsCreator CREATOR = new IllegalArgumentsCreator();
    }

    public static final class TechnicalError extends FailureReason {
        /**
         * A null message can be stored, but it does not survive a round trip, because
         * createFromParcel returns null for it.
         */
        private final String message;

        public TechnicalError(String message) {
            this.message = message;
        }

        /**
         * Wraps the message in brackets. For example, a message of timeout gives
         * TechnicalError[timeout], and a null message gives TechnicalError[null].
         */
        public String toString() {
            return "TechnicalError[" + this.message + "]";
        }

        public void writeToParcel(Parcel parcel, int flags) {
            // The message is the only item written, and createFromParcel reads it back with
            // readString in the same position.
            if (parcel != null) parcel.writeString(this.message);

        }

        public int describeContents() {
            return 0;
        }

        public static final class TechnicalErrorCreator implements Creator<TechnicalError> {
            private TechnicalErrorCreator() {
            }

            public TechnicalError createFromParcel(Parcel parcel) {
                String value = parcel == null ? null : parcel.readString();
                // A null string yields null instead of a TechnicalError, so the caller gets no
                // failure object in that case.
                return value == null ? null : new TechnicalError(value);
            }

            public TechnicalError[] newArray(int size) {
                return new TechnicalError[size];
            }
        }

        public static final TechnicalErrorCreator CREATOR = new TechnicalErrorCreator();
    }

    public static final class BelowMinimum extends FailureReason {
        /**
         * Like the other variants without fields, nothing is written here, and the type alone
         * carries the information.
         */
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class BelowMinimumCreator implements Creator<BelowMinimum> {
            private BelowMinimumCreator() {
            }

            public BelowMinimum createFromParcel(Parcel parcel) {
                return new BelowMinimum();
            }

            public BelowMinimum[] newArray(int size) {
                return new BelowMinimum[size];
            }
        }

        public static final BelowMinimumCreator CREATOR = new BelowMinimumCreator();
    }

    public static final class AboveMaximum extends FailureReason {
        /**
         * Writes nothing, and its creator reads nothing, matching BelowMinimum and the other
         * variants without fields.
         */
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class AboveMaximumCreator implements Creator<AboveMaximum> {
            private AboveMaximumCreator() {
            }

            /**
             * Always builds a fresh instance without touching the parcel.
             */
            public AboveMaximum createFromParcel(Parcel parcel) {
                return new AboveMaximum();
            }

            public AboveMaximum[] newArray(int size) {
                return new AboveMaximum[size];
            }
        }

        public static final AboveMaximumCreator CREATOR = new AboveMaximumCreator();
    }
}
