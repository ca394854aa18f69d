/*
 * Four failure reasons for retrieving a card payment, each holding a message string and able to
 * travel through an Android Parcel. Each subtype writes only its message, and its CREATOR reads
 * that one string back and rebuilds the same subtype, so the parcel holds no type tag and the
 * reader must pick the matching CREATOR. The parent constructor is private, so only these nested
 * classes can extend it; they reach it through the public marker constructor by passing null.
 * toString gives only the subtype name and leaves the message out.
 */
package com.zalsavel.payments.android.payment.refunds;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Parcelable reasons why retrieving a card payment failed.
 */
public abstract class RetrieveCardPaymentFailureReason implements Parcelable {

	/**
	 * Failure reason for a payment that could not be found; the message is kept as given and is
	 * the only state written to a parcel.
	 */
	public static final class NotFound extends RetrieveCardPaymentFailureReason {
		private final String message;
		/**
		 * Android looks for a public static field named CREATOR to rebuild this type from a
		 * parcel, so the field's name and modifiers must stay as they are.
		 */
		public static final NotFoundCreator CREATOR = new NotFoundCreator(null);

		public static final class NotFoundCreator implements Creator<NotFound> {
			private NotFoundCreator() {
			}

			public NotFoundCreator(DefaultConstructorMarker marker) {
				this();
			}

			@Override // android.os.Parcelable.Creator
			public NotFound createFromParcel(Parcel parcel) {
				String message;
				if (parcel == null) {
					message = null;
				} else {
					message = parcel.readString();
				}
				if (message == null) {
					return null;
				}
				return new NotFound(message);
			}

			@Override // android.os.Parcelable.Creator
			public NotFound[] newArray(int i) {
				// The loop stores null into slots that a new array already holds as null, so
				// callers get an array of i empty slots to fill.
				NotFound[] array = new NotFound[i];
				for (int index = 0; index < i; index++) {
					array[index] = null;
				}
				return array;
			}
		}

		public NotFound(String message) {
			// Passing null selects the parent's marker constructor, the only one a nested subclass
			// can reach.
			super(null);
			this.message = message;
		}

		public String getMessage() {
			return this.message;
		}

		@Override // android.os.Parcelable
		public int describeContents() {
			return 0;
		}

		@Override // android.os.Parcelable
		public void writeToParcel(Parcel parcel, int i) {
			// With a null parcel nothing is written; otherwise exactly one string goes out, which
			// is what createFromParcel reads back.
			if (parcel != null) {
				parcel.writeString(getMessage());
			}
		}

		@Override
		public String toString() {
			// Returns the type name only, so the message never shows up in logs built from
			// toString.
			return "NotFound";
		}
	}

	/**
	 * Failure reason for a retrieval that was not authorized; it parcels and rebuilds its message
	 * the same way as NotFound.
	 */
	public static final class NotAuthorized extends RetrieveCardPaymentFailureReason {
		private final String message;
		public static final NotAuthorizedCreator CREATOR = new NotAuthorizedCreator(null);

		public static final class NotAuthorizedCreator implements Creator<NotAuthorized> {
			private NotAuthorizedCreator() {
			}

			public NotAuthorizedCreator(DefaultConstructorMarker marker) {
				this();
			}

			@Override // android.os.Parcelable.Creator
			public NotAuthorized createFromParcel(Parcel parcel) {
				String message;
				if (parcel == null) {
					message = null;
				} else {
					message = parcel.readString();
				}
				if (message == null) {
					return null;
				}
				return new NotAuthorized(message);
			}

			@Override // android.os.Parcelable.Creator
			public NotAuthorized[] newArray(int i) {
				NotAuthorized[] array = new NotAuthorized[i];
				for (int index = 0; index < i; index++) {
					array[index] = null;
				}
				return array;
			}
		}

		public NotAuthorized(String message) {
			super(null);
			this.message = message;
		}

		public String getMessage() {
			return this.message;
		}

		@Override // android.os.Parcelable
		public int describeContents() {
			return 0;
		}

		@Override // android.os.Parcelable
		public void writeToParcel(Parcel parcel, int i) {
			if (parcel != null) {
				parcel.writeString(getMessage());
			}
		}

		@Override
		public String toString() {
			return "NotAuthorized";
		}
	}

	/**
	 * Failure reason for a network problem during retrieval; it parcels and rebuilds its message
	 * the same way as NotFound.
	 */
	public static final class NetworkError extends RetrieveCardPaymentFailureReason {
		private final String message;
		public static final NetworkErrorCreator CREATOR = new NetworkErrorCreator(null);

		public static final class NetworkErrorCreator implements Creator<NetworkError> {
			private NetworkErrorCreator() {
			}

			public NetworkErrorCreator(DefaultConstructorMarker marker) {
				this();
			}

			@Override // android.os.Parcelable.Creator
			public NetworkError createFromParcel(Parcel parcel) {
				String message;
				if (parcel == null) {
					message = null;
				} else {
					message = parcel.readString();
				}
				if (message == null) {
					return null;
				}
				return new NetworkError(message);
			}

			@Override // android.os.Parcelable.Creator
			public NetworkError[] newArray(int i) {
				NetworkError[] array = new NetworkError[i];
				for (int index = 0; index < i; index++) {
					array[index] = null;
				}
				return array;
			}
		}

		public NetworkError(String message) {
			super(null);
			this.message = message;
		}

		public String getMessage() {
			return this.message;
		}

		@Override // android.os.Parcelable
		public int describeContents() {
			return 0;
		}

		@Override // android.os.Parcelable
		public void writeToParcel(Parcel parcel, int i) {
			if (parcel != null) {
				parcel.writeString(getMessage());
			}
		}

		@Override
		public String toString() {
			return "NetworkError";
		}
	}

	/**
	 * Failure reason for a technical problem during retrieval; it parcels and rebuilds its message
	 * the same way as NotFound.
	 */
	public static final class TechnicalError extends RetrieveCardPaymentFailureReason {
		private final String message;
		public static final TechnicalErrorCreator CREATOR = new TechnicalErrorCreator(null);

		public static final class TechnicalErrorCreator implements Creator<TechnicalError> {
			private TechnicalErrorCreator() {
			}

			public TechnicalErrorCreator(DefaultConstructorMarker marker) {
				this();
			}

			@Override // android.os.Parcelable.Creator
			public TechnicalError createFromParcel(Parcel parcel) {
				String message;
				if (parcel == null) {
					message = null;
				} else {
					message = parcel.readString();
				}
				if (message == null) {
					return null;
				}
				return new TechnicalError(message);
			}

			@Override // android.os.Parcelable.Creator
			public TechnicalError[] newArray(int i) {
				TechnicalError[] array = new TechnicalError[i];
				for (int index = 0; index < i; index++) {
					array[index] = null;
				}
				return array;
			}
		}

		public TechnicalError(String message) {
			super(null);
			this.message = message;
		}

		public String getMessage() {
			return this.message;
		}

		@Override // android.os.Parcelable
		public int describeContents() {
			return 0;
		}

		@Override // android.os.Parcelable
		public void writeToParcel(Parcel parcel, int i) {
			if (parcel != null) {
				parcel.writeString(getMessage());
			}
		}

		@Override
		public String toString() {
			return "TechnicalError";
		}
	}

	/**
	 * A private constructor keeps the set of subtypes closed to the classes nested here.
	 */
	private RetrieveCardPaymentFailureReason() {
	}

	/**
	 * The marker argument is ignored; it only gives nested subclasses a reachable constructor.
	 */
	public RetrieveCardPaymentFailureReason(DefaultConstructorMarker marker) {
		this();
	}
}
