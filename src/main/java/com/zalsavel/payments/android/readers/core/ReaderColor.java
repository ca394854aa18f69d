/*
 * Reader colours, each with a fixed int code that is what goes into a Parcel, so the code, not the
 * ordinal, must stay stable. The CREATOR reads one int and maps it back by a linear search,
 * throwing for a code no constant has.
 */
package com.zalsavel.payments.android.readers.core;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ReaderColor implements Parcelable {
	Unknown(0),
	White(1),
	Black(2),
	Ocean(3);
	
	public static final ReaderColorCreator CREATOR = new ReaderColorCreator(null);
	private final int value;

	public static final class ReaderColorCreator implements Creator<ReaderColor> {
		private ReaderColorCreator() {
		}

		public ReaderColorCreator(DefaultConstructorMarker marker) {
			this();
		}

		@Override // android.os.Parcelable.Creator
		public ReaderColor createFromParcel(Parcel parcel) {
			return fromValue(parcel.readInt());
		}

		public ReaderColor[] newArray(int size) {
			return new ReaderColor[size];
		}

		/**
		 * Scans the four constants in order for a matching code; the bound 4 must match the
		 * constant count. For example 3 returns Ocean, while 7 throws RuntimeException "Unknown
		 * ordinal 7".
		 */
		public final ReaderColor fromValue(int value) {
			ReaderColor[] values = ReaderColor.values();
			ReaderColor match = null;
			int index = 0;
			while (true) {
				if (index >= 4) {
					break;
				}
				ReaderColor candidate = values[index];
				if (ReaderColor.codeOf(candidate) == value) {
					match = candidate;
					break;
				}
				index++;
			}
			if (match != null) {
				return match;
			}
			throw new RuntimeException(Intrinsics.stringPlus("Unknown ordinal ", Integer.valueOf(value)));
		}
	}

	/**
	 * Static accessor for a colour's code, used by fromValue while scanning.
	 */
	public static final int codeOf(ReaderColor color) {
		return color.value;
	}

	private ReaderColor(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		if (parcel != null) {
			// Writes the code rather than the ordinal, which is what fromValue expects on the
			// reading side.
			parcel.writeInt(getValue());
		}
	}
}
