/*
 * Models the outcome of a card payment as a closed set of three Parcelable variants, so it can be
 * carried in a Parcel, for example between Android components. Completed and Failed each write one
 * nested Parcelable and read it back through their CREATOR. When nothing is read, they return null
 * instead of an object. Canceled carries no data and is rebuilt empty. Failed stores its cause as
 * a FailureReason, whose concrete variant is found again through the class name that
 * writeParcelable records.
 */
package com.zalsavel.payments.android.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlatro.sdk.feature.cardreader.payment.Transaction;

public abstract class CardPaymentResult implements Parcelable {
    /**
     * Private, so only the nested Completed, Failed and Canceled classes can extend this type,
     * which keeps the set of results closed.
     */
    private CardPaymentResult() {

    }

    public static final class Completed extends CardPaymentResult {
        private final Transaction.ResultPayload payload;

        public Completed(Transaction.ResultPayload payload) {
            this.payload = payload;
        }

        public final Transaction.ResultPayload getPayload() {
            return this.payload;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            if (parcel != null) {
                // The payload is written as a nested Parcelable, so the class name goes first and
                // is needed by readParcelable on the way back.
                parcel.writeParcelable(this.payload, flags);
            }

        }

        public int describeContents() {
            return 0;
        }

        public static final class CompletedResultCreator implements Creator<Completed> {
            private CompletedResultCreator() {
            }

            public Completed createFromParcel(Parcel parcel) {
                // readParcelable resolves the recorded class name with Transaction's class loader.
                // A null parcel and a null written payload both leave value null here.
                Transaction.ResultPayload value = parcel == null ? null : (Transaction.ResultPayload)parcel.readParcelable(Transaction.class.getClassLoader());
                // Returns null rather than a Completed with no payload, so code reading this
                // result must handle null.
                return value == null ? null : new Completed(value);
            }

            public Completed[] newArray(int size) {
                return new Completed[size];
            }
        }

        public static final CompletedResultCreator CREATOR = new CompletedResultCreator();
    }

    public static final class Failed extends CardPaymentResult {
        private final FailureReason reason;

        public Failed(FailureReason reason) {
            this.reason = reason;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            if (parcel != null) {
                parcel.writeParcelable(this.reason, flags);
            }

        }

        public int describeContents() {
            return 0;
        }

        public static final class FailedResultCreator implements Creator<Failed> {
            private FailedResultCreator() {
            }

            public Failed createFromParcel(Parcel parcel) {
                // Reads back the concrete FailureReason subclass, for example a TechnicalError, by
                // its recorded class name. That subclass's own CREATOR then rebuilds it.
                FailureReason value = parcel == null ? null : (FailureReason)parcel.readParcelable(FailureReason.class.getClassLoader());
                return value == null ? null : new Failed(value);
            }

            public Failed[] newArray(int size) {
                return new Failed[size];
            }
        }

        public static final FailedResultCreator CREATOR = new FailedResultCreator();
    }

    public static final class Canceled extends CardPaymentResult {
        /**
         * Writes nothing because Canceled has no state, and the creator below ignores the parcel
         * to match.
         */
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public int describeContents() {
            return 0;
        }

        public static final class CanceledResultCreator implements Creator<Canceled> {
            private CanceledResultCreator() {
            }

            public Canceled createFromParcel(Parcel parcel) {
                return new Canceled();
            }

            public Canceled[] newArray(int size) {
                return new Canceled[size];
            }
        }

        public static final CanceledResultCreator CREATOR = new CanceledResultCreator();
    }
}
