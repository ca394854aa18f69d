/*
 * Carries the outcome of a payment flow in one of three forms: cancelled, failed, or completed
 * with its payment. PaymentActivity puts these into the result intent. The private constructor
 * lets only the nested classes extend it, so these three forms are the complete set. Cancelled and
 * Failed hold no data and write one placeholder int, which their creators read and discard, while
 * Completed writes its payment as a nested parcelable.
 */
package com.zalsavel.android.qrc.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.android.qrc.model.QrcPayment;

public abstract class QrcPaymentResult implements Parcelable {
	static {
		new Companion();
	}

	private QrcPaymentResult() {
	}

	public static final class Cancelled extends QrcPaymentResult {

		public static final Parcelable.Creator<QrcPaymentResult.Cancelled> CREATOR = new Parcelable.Creator<QrcPaymentResult.Cancelled>() {
			@Override
			public final QrcPaymentResult.Cancelled createFromParcel(Parcel in) {
				// Consumes the int written by writeToParcel so the parcel position stays aligned;
				// reading and writing must always change together.
				in.readInt();
				return new QrcPaymentResult.Cancelled();
			}

			@Override
			public final QrcPaymentResult.Cancelled[] newArray(int size) {
				return new QrcPaymentResult.Cancelled[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		public Cancelled() {
			super();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The value itself is ignored on reading, but createFromParcel expects exactly one int
			// to be present.
			dest.writeInt(1);
		}
	}

	public static final class Failed extends QrcPaymentResult {

		public static final Parcelable.Creator<QrcPaymentResult.Failed> CREATOR = new Parcelable.Creator<QrcPaymentResult.Failed>() {
			@Override
			public final QrcPaymentResult.Failed createFromParcel(Parcel in) {
				// Reads and discards the single int written by writeToParcel, in the same way as
				// Cancelled.
				in.readInt();
				return new QrcPaymentResult.Failed();
			}

			@Override
			public final QrcPaymentResult.Failed[] newArray(int size) {
				return new QrcPaymentResult.Failed[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		public Failed() {
			super();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(1);
		}
	}

	public static final class Completed extends QrcPaymentResult {
		private final QrcPayment payment;
		public static final Parcelable.Creator<QrcPaymentResult.Completed> CREATOR = new Parcelable.Creator<QrcPaymentResult.Completed>() {
			@Override
			public final QrcPaymentResult.Completed createFromParcel(Parcel in) {
				// Uses this class's loader so the QrcPayment parcelable can be resolved; a payment
				// written as null reads back as null.
				return new QrcPaymentResult.Completed((QrcPayment) in.readParcelable(QrcPaymentResult.Completed.class.getClassLoader()));
			}

			@Override
			public final QrcPaymentResult.Completed[] newArray(int size) {
				return new QrcPaymentResult.Completed[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		public Completed(QrcPayment payment) {
			super();
			this.payment = payment;
		}

		public QrcPayment getPayment() {
			return this.payment;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Paired with readParcelable in CREATOR, so any change to the written fields must be
			// mirrored there.
			dest.writeParcelable(this.payment, flags);
		}
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
