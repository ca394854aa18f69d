/*
 * Defines the closed set of reasons a QR code payment can fail, each as a nested Parcelable
 * subclass that can be written to a Parcel and rebuilt from it. Subclasses without data write a
 * single placeholder int, and their creators read that int and drop it, so writing and reading use
 * the same amount of parcel space. AboveMaximum and BelowMinimum instead write one long amount and
 * rebuild themselves from it. The parcel data of a reason holds no tag naming its subclass, so the
 * reader must learn the class another way; PayPalQrcPaymentResult.Failed does this through
 * writeParcelable, which stores the class name first.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PayPalQrcPaymentFailureReason implements Parcelable {

    /**
     * Private, so only classes declared inside this file can extend it, which makes the nested
     * subclasses below the complete set of reasons.
     */
    private PayPalQrcPaymentFailureReason() {
    }

    /**
     * Base label that each subclass extends with "#" and its own name; for example, Timeout prints
     * PayPalQrcPaymentFailureReason#Timeout.
     */
    @Override public String toString() {
        return "PayPalQrcPaymentFailureReason";
    }

    public static final class TechnicalError extends PayPalQrcPaymentFailureReason {
        /**
         * Android looks up this public static field named CREATOR to rebuild a TechnicalError from
         * a parcel; every subclass below repeats the same pattern.
         */
        public static final Parcelable.Creator<TechnicalError> CREATOR = new Parcelable.Creator<TechnicalError>() {
            @Override public TechnicalError createFromParcel(final Parcel in) {
                // Consumes the placeholder int written by writeToParcel. Its value is ignored, but
                // without this read the parcel position would stay four bytes behind for whatever
                // the caller reads next.
                in.readInt();
                return new TechnicalError();
            }

            // Used when a Parcel reads typed arrays; returns an array of nulls with the requested
            // size.
            @Override public TechnicalError[] newArray(final int size) {
                return new TechnicalError[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#TechnicalError";
        }

        /**
         * Zero means the parcel data holds no file descriptors; every class in this file returns
         * the same value.
         */
        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            // Writes a fixed 1 as a placeholder because the class has no fields; createFromParcel
            // must read exactly one int to stay in step.
            dest.writeInt(1);
        }
    }

    /**
     * Same placeholder-int layout as TechnicalError; only the toString suffix differs.
     */
    public static final class Timeout extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<Timeout> CREATOR = new Parcelable.Creator<Timeout>() {
            @Override public Timeout createFromParcel(final Parcel in) {
                in.readInt();
                return new Timeout();
            }

            @Override public Timeout[] newArray(final int size) {
                return new Timeout[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#Timeout";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Same field-less layout as TechnicalError: one int is written and one int is read back and
     * ignored.
     */
    public static final class NetworkError extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<NetworkError> CREATOR = new Parcelable.Creator<NetworkError>() {
            @Override public NetworkError createFromParcel(final Parcel in) {
                in.readInt();
                return new NetworkError();
            }

            @Override public NetworkError[] newArray(final int size) {
                return new NetworkError[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#NetworkError";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Same placeholder-int layout as the other field-less reasons.
     */
    public static final class ActivationNotCompleted extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<ActivationNotCompleted> CREATOR = new Parcelable.Creator<ActivationNotCompleted>() {
            @Override public ActivationNotCompleted createFromParcel(final Parcel in) {
                in.readInt();
                return new ActivationNotCompleted();
            }

            @Override public ActivationNotCompleted[] newArray(final int size) {
                return new ActivationNotCompleted[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#ActivationNotCompleted";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Same placeholder-int layout as the other field-less reasons; only its class name tells it
     * apart.
     */
    public static final class LocationFetchFailed extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<LocationFetchFailed> CREATOR = new Parcelable.Creator<LocationFetchFailed>() {
            @Override public LocationFetchFailed createFromParcel(final Parcel in) {
                in.readInt();
                return new LocationFetchFailed();
            }

            @Override public LocationFetchFailed[] newArray(final int size) {
                return new LocationFetchFailed[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#LocationFetchFailed";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Same placeholder-int layout as the other field-less reasons.
     */
    public static final class SellerDataError extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<SellerDataError> CREATOR = new Parcelable.Creator<SellerDataError>() {
            @Override public SellerDataError createFromParcel(final Parcel in) {
                in.readInt();
                return new SellerDataError();
            }

            @Override public SellerDataError[] newArray(final int size) {
                return new SellerDataError[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#SellerDataError";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Same placeholder-int layout as the other field-less reasons.
     */
    public static final class FeatureNotEnabled extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<FeatureNotEnabled> CREATOR = new Parcelable.Creator<FeatureNotEnabled>() {
            @Override public FeatureNotEnabled createFromParcel(final Parcel in) {
                in.readInt();
                return new FeatureNotEnabled();
            }

            @Override public FeatureNotEnabled[] newArray(final int size) {
                return new FeatureNotEnabled[size];
            }
        };

        @Override public String toString() {
            return super.toString() + "#FeatureNotEnabled";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(1);
        }
    }

    /**
     * Carries the rejected amount as a long. Unlike the field-less reasons, its parcel data is the
     * amount itself, with no placeholder.
     */
    public static final class AboveMaximum extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<AboveMaximum> CREATOR = new Parcelable.Creator<AboveMaximum>() {
            @Override public AboveMaximum createFromParcel(final Parcel in) {
                // Reads the single long written by writeToParcel, so the amount survives the round
                // trip; for example, 5000 written comes back as new AboveMaximum(5000).
                return new AboveMaximum(in.readLong());
            }

            @Override public AboveMaximum[] newArray(final int size) {
                return new AboveMaximum[size];
            }
        };
        /**
         * Set once in the constructor; in this file it is read only when writing to a parcel.
         */
        private final long amount;

        public AboveMaximum(final long amount) {
            this.amount = amount;
        }

        /**
         * The amount is not part of this string, so two AboveMaximum values with different amounts
         * print the same text.
         */
        @Override public String toString() {
            return super.toString() + "#AboveMaximum";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            // Writes exactly one long, matching the single readLong in CREATOR.
            dest.writeLong(amount);
        }
    }

    /**
     * Mirrors AboveMaximum, with one long amount and the same parcel layout. Nothing in their own
     * data tells the two apart, so only the class name recorded by the writer distinguishes them.
     */
    public static final class BelowMinimum extends PayPalQrcPaymentFailureReason {
        public static final Parcelable.Creator<BelowMinimum> CREATOR = new Parcelable.Creator<BelowMinimum>() {
            @Override public BelowMinimum createFromParcel(final Parcel in) {
                return new BelowMinimum(in.readLong());
            }

            @Override public BelowMinimum[] newArray(final int size) {
                return new BelowMinimum[size];
            }
        };
        private final long amount;

        public BelowMinimum(final long amount) {
            this.amount = amount;
        }

        @Override public String toString() {
            return super.toString() + "#BelowMinimum";
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(final Parcel dest, final int flags) {
            // Same single-long layout as AboveMaximum, read back by one readLong in CREATOR.
            dest.writeLong(amount);
        }
    }
}
