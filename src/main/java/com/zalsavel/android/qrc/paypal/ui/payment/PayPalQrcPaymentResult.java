/*
 * Models the three outcomes of a QR code payment as Parcelable subclasses of one base: completed
 * with a payment, failed with a reason, or canceled. Completed stores its PayPalQrcPayment's
 * fields directly in the parcel, Failed stores its reason through writeParcelable, and Canceled
 * writes a placeholder int. None of them writes a tag naming its own subclass, so whoever reads
 * the parcel must already know which result class to rebuild.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PayPalQrcPaymentResult implements Parcelable {

    // Creates the companion holder instance when the class is loaded.
    static {
        new Initializer();
    }

    /**
     * Private, so the three nested classes are the only possible results.
     */
    private PayPalQrcPaymentResult() {
    }

    @Override public String toString() {
        return "PayPalQrcPaymentResult";
    }

    public static final class Initializer {
        private Initializer() {
        }
    }

    public static final class Completed extends PayPalQrcPaymentResult {
        public static final Parcelable.Creator<Completed> CREATOR = new Parcelable.Creator<Completed>() {
            @Override public Completed createFromParcel(final Parcel in) {
                // Reads the payment's fields in place with PayPalQrcPayment's own creator,
                // mirroring writeToParcel, which writes them with no wrapper.
                return new Completed(PayPalQrcPayment.CREATOR.createFromParcel(in));
            }

            @Override public Completed[] newArray(final int size) {
                return new Completed[size];
            }
        };
        private final PayPalQrcPayment payment;

        public Completed(PayPalQrcPayment payment) {
            super();
            this.payment = payment;
        }

        @Override public String toString() {
            return super.toString() + "#Completed";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            // Delegates straight to the payment, so a Completed takes up exactly the parcel space
            // of its PayPalQrcPayment.
            payment.writeToParcel(dest, flags);
        }
    }

    public static final class Failed extends PayPalQrcPaymentResult {
        public static final Parcelable.Creator<Failed> CREATOR = new Parcelable.Creator<Failed>() {
            @Override public Failed createFromParcel(final Parcel in) {
                // readParcelable reads the class name that writeParcelable stored and uses this
                // class loader to find that subclass's CREATOR; for example, a Timeout reason
                // comes back as a Timeout.
                return new Failed((PayPalQrcPaymentFailureReason) in.readParcelable(Failed.class.getClassLoader()));
            }

            @Override public Failed[] newArray(final int size) {
                return new Failed[size];
            }
        };
        private final PayPalQrcPaymentFailureReason reason;

        public Failed(PayPalQrcPaymentFailureReason reason) {
            super();
            this.reason = reason;
        }

        @Override public String toString() {
            return super.toString() + "#Failed";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            // The class name written before the reason's data is what lets field-less reasons such
            // as Timeout and TechnicalError be told apart.
            dest.writeParcelable(reason, flags);
        }
    }

    public static final class Canceled extends PayPalQrcPaymentResult {
        public static final Parcelable.Creator<Canceled> CREATOR = new Parcelable.Creator<Canceled>() {
            @Override public Canceled createFromParcel(final Parcel in) {
                // Reads and drops the placeholder int written by writeToParcel, keeping reads and
                // writes in step.
                in.readInt();
                return new Canceled();
            }

            @Override public Canceled[] newArray(final int size) {
                return new Canceled[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#Canceled";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }
}
