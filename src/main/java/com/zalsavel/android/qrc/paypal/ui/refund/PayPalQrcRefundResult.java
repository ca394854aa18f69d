/*
 * Models the three outcomes the refund activity returns in its result intent: Canceled, Failed
 * with a reason, and Completed with a refund, each a Parcelable subclass. The parcel layout
 * differs per case. Canceled writes a placeholder int, Failed writes its reason as a nested
 * Parcelable, and Completed writes the refund's own fields inline. Each case's CREATOR reads back
 * exactly what its writeToParcel wrote.
 */
package com.zalsavel.android.qrc.paypal.ui.refund;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundFailureReason;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PayPalQrcRefundResult implements Parcelable {

    public static final class Canceled extends PayPalQrcRefundResult {

        /**
         * Holds no data, so each Canceled read from a parcel is a new, field-less object; with no
         * equals override, test for it with instanceof.
         */
        public static final Parcelable.Creator<Canceled> CREATOR = new Canceled.CanceledCreator();

        @Override
        public String toString() {
            // Yields "PayPalQrcPaymentResult#Canceled", built on the base toString.
            return Intrinsics.stringPlus(super.toString(), "#Canceled");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The value 1 is only a placeholder that createFromParcel reads and discards, but both
            // sides must still handle exactly one int or later parcel data shifts.
            parcel.writeInt(1);
        }

        public final static class CanceledCreator implements Parcelable.Creator<Canceled> {

            @Override
            public final Canceled createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new Canceled();
            }

            @Override
            public final Canceled[] newArray(int paramInt) {
                return new Canceled[paramInt];
            }
        }

    }

    public static final class Failed extends PayPalQrcRefundResult {

        public static final Parcelable.Creator<PayPalQrcRefundResult.Failed> CREATOR = new PayPalQrcRefundResult.Failed.FailedCreator();
        private final PayPalQrcRefundFailureReason reason;

        public Failed(PayPalQrcRefundFailureReason reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return Intrinsics.stringPlus(super.toString(), "#Failed");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int paramInt) {
            // writeParcelable stores the reason's class name before its data, which is why
            // createFromParcel passes a class loader to resolve that class.
            parcel.writeParcelable(this.reason, paramInt);
        }

        public final static class FailedCreator implements Parcelable.Creator<Failed> {

            @Override
            public final Failed createFromParcel(Parcel parcel) {
                return new Failed(
                        (PayPalQrcRefundFailureReason) parcel.readParcelable(
                                PayPalQrcRefundResult.Failed.class.getClassLoader()
                        )
                );
            }

            @Override
            public final Failed[] newArray(int i) {
                return new Failed[i];
            }
        }

    }

    public static final class Completed extends PayPalQrcRefundResult {

        public static final Parcelable.Creator<Completed> CREATOR = new Completed.CompletedCreator();
        private final PayPalQrcRefund refund;

        public Completed(PayPalQrcRefund refund) {
            this.refund = refund;
        }

        @Override
        public String toString() {
            return Intrinsics.stringPlus(super.toString(), "#Completed");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes the refund's fields inline without any class header, so reading relies on
            // PayPalQrcRefund.CREATOR matching this layout exactly.
            refund.writeToParcel(parcel, i);
        }

        public final static class CompletedCreator implements Parcelable.Creator<Completed> {

            @Override
            public final Completed createFromParcel(Parcel parcel) {
                return new Completed(PayPalQrcRefund.CREATOR.createFromParcel(parcel));
            }

            @Override
            public final Completed[] newArray(int i) {
                return new Completed[i];
            }
        }

    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new PayPalQrcRefundResult.Companion((DefaultConstructorMarker) null);
    }

    /**
     * The nested outcome classes reach this through their implicit no-argument constructors.
     */
    private PayPalQrcRefundResult() {
    }

    @Override
    public String toString() {
        return "PayPalQrcPaymentResult";
    }

    public PayPalQrcRefundResult(DefaultConstructorMarker marker) {
        this();
    }

}
