/*
 * Lists eleven data-free refund failure cases as Parcelable nested subclasses of one abstract
 * base. Every case uses the same parcel layout: writeToParcel writes the int 1, and the creator
 * reads that int, ignores its value and returns a new instance. A case is therefore told apart
 * only by its class. None override equals, so two instances of one case are distinct objects and
 * should be compared with instanceof.
 */
package com.zalsavel.android.qrc.refund;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RefundFailureReason implements Parcelable {

    public static final class AlreadyRefunded extends RefundFailureReason {

        /**
         * CREATOR must stay a public static field with exactly this name, because Android's
         * Parcelable machinery finds it by that name; the same holds for every case here.
         */
        public static final Parcelable.Creator<AlreadyRefunded> CREATOR = new AlreadyRefunded.AlreadyRefundedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class AlreadyRefundedCreator implements Parcelable.Creator<AlreadyRefunded> {

            @Override
            public final AlreadyRefunded createFromParcel(Parcel source) {
                // Consuming the marker keeps the parcel position right; skipping this read would
                // leave the int behind and misalign whatever is read after this object.
                source.readInt();
                return new AlreadyRefunded();
            }

            @Override
            public final AlreadyRefunded[] newArray(int size) {
                // Only allocates a sized array of nulls for the framework to fill.
                return new AlreadyRefunded[size];
            }
        }

    }

    public static final class NetworkError extends RefundFailureReason {

        /**
         * When written through Parcel.writeParcelable, the class name is stored first, so renaming
         * or moving this nested class, or any other case, breaks reading parcels written before
         * the change.
         */
        public static final Parcelable.Creator<NetworkError> CREATOR = new NetworkError.NetworkErrorCreator();

        @Override
        public int describeContents() {
            // 0 declares no file descriptors in the parcel, which holds for every case since none
            // carries data.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class NetworkErrorCreator implements Parcelable.Creator<NetworkError> {

            @Override
            public final NetworkError createFromParcel(Parcel source) {
                source.readInt();
                return new NetworkError();
            }

            @Override
            public final NetworkError[] newArray(int size) {
                return new NetworkError[size];
            }
        }

    }

    /**
     * Same layout as the cases above, but each read creates a new instance, unlike
     * RefundType.Full, which hands back a shared singleton.
     */
    public static final class RefundExpired extends RefundFailureReason {

        public static final Parcelable.Creator<RefundExpired> CREATOR = new RefundExpired.RefundExpiredCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class RefundExpiredCreator implements Parcelable.Creator<RefundExpired> {

            @Override
            public final RefundExpired createFromParcel(Parcel source) {
                source.readInt();
                return new RefundExpired();
            }

            @Override
            public final RefundExpired[] newArray(int size) {
                return new RefundExpired[size];
            }

        }

    }

    /**
     * A further case follows this shape: a nested subclass, a marker-int writeToParcel and a
     * creator that reads the int and builds the instance.
     */
    public static final class TechnicalError extends RefundFailureReason {

        public static final Parcelable.Creator<TechnicalError> CREATOR = new TechnicalError.TechnicalErrorCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class TechnicalErrorCreator implements Parcelable.Creator<TechnicalError> {

            @Override
            public final TechnicalError createFromParcel(Parcel source) {
                source.readInt();
                return new TechnicalError();
            }

            @Override
            public final TechnicalError[] newArray(int size) {
                return new TechnicalError[size];
            }

        }

    }

    /**
     * Has no state or constructor parameters, so an instance created directly and one read from a
     * parcel carry the same information.
     */
    public static final class NotFound extends RefundFailureReason {

        public static final Parcelable.Creator<NotFound> CREATOR = new NotFound.NotFoundCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class NotFoundCreator implements Parcelable.Creator<NotFound> {

            @Override

            public final NotFound createFromParcel(Parcel source) {
                source.readInt();
                return new NotFound();
            }

            @Override
            public final NotFound[] newArray(int size) {
                return new NotFound[size];
            }

        }

    }

    public static final class NotAuthenticated extends RefundFailureReason {

        public static final Parcelable.Creator<NotAuthenticated> CREATOR = new NotAuthenticated.NotAuthenticatedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * flags is ignored; no case writes nested Parcelables whose handling could depend on it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class NotAuthenticatedCreator implements Parcelable.Creator<NotAuthenticated> {

            @Override
            public final NotAuthenticated createFromParcel(Parcel source) {
                source.readInt();
                return new NotAuthenticated();
            }

            @Override
            public final NotAuthenticated[] newArray(int size) {
                return new NotAuthenticated[size];
            }

        }

    }

    public static final class PartialRefundNotSupported extends RefundFailureReason {

        /**
         * Built eagerly when this nested class is initialized, before any parcel is read.
         */
        public static final Parcelable.Creator<PartialRefundNotSupported> CREATOR = new PartialRefundNotSupported.PartialRefundNotSupportedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class PartialRefundNotSupportedCreator implements Parcelable.Creator<PartialRefundNotSupported> {

            @Override
            public final PartialRefundNotSupported createFromParcel(Parcel source) {
                source.readInt();
                return new PartialRefundNotSupported();
            }

            @Override
            public final PartialRefundNotSupported[] newArray(int size) {
                return new PartialRefundNotSupported[size];
            }
        }

    }

    public static final class NotAuthorized extends RefundFailureReason {

        public static final Parcelable.Creator<NotAuthorized> CREATOR = new NotAuthorized.NotAuthorizedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class NotAuthorizedCreator implements Parcelable.Creator<NotAuthorized> {

            @Override
            public final NotAuthorized createFromParcel(Parcel source) {
                source.readInt();
                return new NotAuthorized();
            }

            @Override
            public final NotAuthorized[] newArray(int size) {
                return new NotAuthorized[size];
            }
        }

    }

    /**
     * Records only that this case occurred; it holds no amount or balance, and neither does
     * AmountTooHigh below.
     */
    public static final class InsufficientFunds extends RefundFailureReason {

        public static final Parcelable.Creator<InsufficientFunds> CREATOR = new InsufficientFunds.InsufficientFundsCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class InsufficientFundsCreator implements Parcelable.Creator<InsufficientFunds> {

            @Override
            public final InsufficientFunds createFromParcel(Parcel source) {
                source.readInt();
                return new InsufficientFunds();
            }

            @Override
            public final InsufficientFunds[] newArray(int size) {
                return new InsufficientFunds[size];
            }
        }

    }

    public static final class AmountTooHigh extends RefundFailureReason {

        public static final Parcelable.Creator<AmountTooHigh> CREATOR = new AmountTooHigh.AmountTooHighCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class AmountTooHighCreator implements Parcelable.Creator<AmountTooHigh> {

            @Override
            public final AmountTooHigh createFromParcel(Parcel source) {
                source.readInt();
                return new AmountTooHigh();
            }

            @Override
            public final AmountTooHigh[] newArray(int size) {
                return new AmountTooHigh[size];
            }
        }

    }

    /**
     * Shares its simple name with PayPalQrcRefundResult.Failed and
     * QrcRefundViewModel.State.Failed, so code that imports more than one must qualify the name.
     */
    public static final class Failed extends RefundFailureReason {

        public static final Parcelable.Creator<Failed> CREATOR = new Failed.FailedCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class FailedCreator implements Parcelable.Creator<Failed> {

            @Override
            public final Failed createFromParcel(Parcel source) {
                source.readInt();
                return new Failed();
            }

            @Override
            public final Failed[] newArray(int size) {
                return new Failed[size];
            }

        }

    }

    /**
     * Nested cases reach this through their implicit no-argument constructors.
     */
    private RefundFailureReason() {
    }

    /**
     * Public overload whose DefaultConstructorMarker argument is ignored; it only forwards to the
     * private constructor.
     */
    public RefundFailureReason(DefaultConstructorMarker marker) {
        this();
    }

}
