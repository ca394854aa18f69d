/*
 * Models the reasons a PayPal QR refund can fail as an abstract Parcelable with twelve nested
 * final subclasses, each of which fixes a code string through the base constructor. None of the
 * subclasses holds state of its own. Parceling writes only the int 1, and each CREATOR reads one
 * int, ignores its value and builds a fresh instance. The concrete type, and so the code,
 * therefore comes from which CREATOR the reader uses. toString joins a fixed prefix and the code.
 */
package com.zalsavel.android.qrc.paypal.refund;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PayPalQrcRefundFailureReason implements Parcelable {
    /**
     * Set once by the private constructor and read only by toString; each shown subclass passes
     * its own simple class name here.
     */
    private final String code;

    /**
     * The subclasses call this public form with a null marker; the marker is ignored and the code
     * is passed to the private constructor.
     */
    public PayPalQrcRefundFailureReason(String code, DefaultConstructorMarker defaultConstructorMarker) {
        this(code);
    }

    /**
     * Code "Cancelled". Neither this class nor its base overrides equals, so two Cancelled objects
     * are equal only when they are the same instance; test for the type with instanceof.
     */
    public static final class Cancelled extends PayPalQrcRefundFailureReason {

        public static final Creator<Cancelled> CREATOR = new Creator<Cancelled>() {
            @Override
            public Cancelled createFromParcel(Parcel parcel) {
                // Consumes the int written by writeToParcel so the parcel position stays aligned;
                // its value is not compared with 1.
                parcel.readInt();
                return new Cancelled();
            }

            @Override
            public Cancelled[] newArray(int size) {
                // Returns an array of nulls of the requested size, as Parcelable.Creator requires
                // for reading arrays.
                return new Cancelled[size];
            }
        };

        public Cancelled() {
            super("Cancelled", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The only data written; createFromParcel reads it back and drops it, so the writer
            // and the reader must both handle exactly one int.
            parcel.writeInt(1);
        }
    }

    /**
     * Code "NotAuthenticated", so toString gives PayPalQrcRefundFailureReason#NotAuthenticated.
     */
    public static final class NotAuthenticated extends PayPalQrcRefundFailureReason {

        public static final Creator<NotAuthenticated> CREATOR = new Creator<NotAuthenticated>() {
            @Override
            public NotAuthenticated createFromParcel(Parcel parcel) {
                // The int is read and discarded just as in Cancelled, and each call returns a new
                // object.
                parcel.readInt();
                return new NotAuthenticated();
            }

            @Override
            public NotAuthenticated[] newArray(int size) {
                return new NotAuthenticated[size];
            }
        };

        public NotAuthenticated() {
            super("NotAuthenticated", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "NotAuthorized". The parcel holds only the int 1, so a reader must use
     * NotAuthorized.CREATOR to get this type back.
     */
    public static final class NotAuthorized extends PayPalQrcRefundFailureReason {

        public static final Creator<NotAuthorized> CREATOR = new Creator<NotAuthorized>() {
            @Override
            public NotAuthorized createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotAuthorized();
            }

            @Override
            public NotAuthorized[] newArray(int size) {
                return new NotAuthorized[size];
            }
        };

        public NotAuthorized() {
            super("NotAuthorized", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "AlreadyRefunded". Each parcel read creates a new object, so compare reasons by type
     * and not with ==.
     */
    public static final class AlreadyRefunded extends PayPalQrcRefundFailureReason {

        public static final Creator<AlreadyRefunded> CREATOR = new Creator<AlreadyRefunded>() {
            @Override
            public AlreadyRefunded createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new AlreadyRefunded();
            }

            @Override
            public AlreadyRefunded[] newArray(int size) {
                return new AlreadyRefunded[size];
            }
        };

        public AlreadyRefunded() {
            super("AlreadyRefunded", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "NotFound"; toString gives PayPalQrcRefundFailureReason#NotFound.
     */
    public static final class NotFound extends PayPalQrcRefundFailureReason {

        public static final Creator<NotFound> CREATOR = new Creator<NotFound>() {
            @Override
            public NotFound createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NotFound();
            }

            @Override
            public NotFound[] newArray(int size) {
                return new NotFound[size];
            }
        };

        public NotFound() {
            super("NotFound", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writing anything other than one int here would shift the parcel position for any
            // data that follows, because the reader consumes one int.
            parcel.writeInt(1);
        }
    }

    /**
     * Code "AmountTooHigh", which toString shows after the # separator.
     */
    public static final class AmountTooHigh extends PayPalQrcRefundFailureReason {

        public static final Creator<AmountTooHigh> CREATOR = new Creator<AmountTooHigh>() {
            @Override
            public AmountTooHigh createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new AmountTooHigh();
            }

            @Override
            public AmountTooHigh[] newArray(int size) {
                return new AmountTooHigh[size];
            }
        };

        public AmountTooHigh() {
            super("AmountTooHigh", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "PartialRefundNotSupported", which goes to the base unchanged, so toString shows the
     * full class name after the #.
     */
    public static final class PartialRefundNotSupported extends PayPalQrcRefundFailureReason {

        public static final Creator<PartialRefundNotSupported> CREATOR = new Creator<PartialRefundNotSupported>() {
            @Override
            public PartialRefundNotSupported createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new PartialRefundNotSupported();
            }

            @Override
            public PartialRefundNotSupported[] newArray(int size) {
                return new PartialRefundNotSupported[size];
            }
        };

        public PartialRefundNotSupported() {
            super("PartialRefundNotSupported", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "InsufficientFunds". Like the other subclasses, it carries no fields, so every instance
     * prints the same text.
     */
    public static final class InsufficientFunds extends PayPalQrcRefundFailureReason {

        public static final Creator<InsufficientFunds> CREATOR = new Creator<InsufficientFunds>() {
            @Override
            public InsufficientFunds createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new InsufficientFunds();
            }

            @Override
            public InsufficientFunds[] newArray(int size) {
                return new InsufficientFunds[size];
            }
        };

        public InsufficientFunds() {
            super("InsufficientFunds", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "RefundExpired"; it uses the same one-int parcel layout as every sibling.
     */
    public static final class RefundExpired extends PayPalQrcRefundFailureReason {

        public static final Creator<RefundExpired> CREATOR = new Creator<RefundExpired>() {
            @Override
            public RefundExpired createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new RefundExpired();
            }

            @Override
            public RefundExpired[] newArray(int size) {
                return new RefundExpired[size];
            }
        };

        public RefundExpired() {
            super("RefundExpired", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "TechnicalError"; toString gives PayPalQrcRefundFailureReason#TechnicalError.
     */
    public static final class TechnicalError extends PayPalQrcRefundFailureReason {

        public static final Creator<TechnicalError> CREATOR = new Creator<TechnicalError>() {
            @Override
            public TechnicalError createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new TechnicalError();
            }

            @Override
            public TechnicalError[] newArray(int size) {
                return new TechnicalError[size];
            }
        };

        public TechnicalError() {
            super("TechnicalError", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "NetworkError". The parcel layout does not tell it apart from TechnicalError; only the
     * CREATOR used decides which type is built.
     */
    public static final class NetworkError extends PayPalQrcRefundFailureReason {

        public static final Creator<NetworkError> CREATOR = new Creator<NetworkError>() {
            @Override
            public NetworkError createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new NetworkError();
            }

            @Override
            public NetworkError[] newArray(int size) {
                return new NetworkError[size];
            }
        };

        public NetworkError() {
            super("NetworkError", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Code "Failed", the last of the twelve subclasses shown; it writes and reads the same single
     * int as the others.
     */
    public static final class Failed extends PayPalQrcRefundFailureReason {

        public static final Creator<Failed> CREATOR = new Creator<Failed>() {
            @Override
            public Failed createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new Failed();
            }

            @Override
            public Failed[] newArray(int size) {
                return new Failed[size];
            }
        };

        public Failed() {
            super("Failed", null);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(1);
        }
    }

    /**
     * Intrinsics.stringPlus concatenates the prefix and the code; for example, a NotFound instance
     * prints as PayPalQrcRefundFailureReason#NotFound.
     */
    @Override
    public String toString() {
        return Intrinsics.stringPlus("PayPalQrcRefundFailureReason#", this.code);
    }

    /**
     * Only the marker constructor above calls this one, so every code value arrives through a
     * subclass's super call.
     */
    private PayPalQrcRefundFailureReason(String code) {
        this.code = code;
    }
}
