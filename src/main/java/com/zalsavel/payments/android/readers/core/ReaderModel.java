/*
 * Reader models, each with an int code used in a Parcel, plus the identifier strings a model
 * answers to. Codes 3 and 4 are forbidden: the constructor throws if a constant uses them. Reading
 * back a code with no constant gives null from fromValue, and createFromParcel turns that into
 * IllegalStateException. getIdentifier, matchesIdentifier and toString branch on ordinal, so the
 * declaration order of the constants is part of their behaviour.
 */
package com.zalsavel.payments.android.readers.core;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.NoWhenBranchMatchedException;

import config.ReaderConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ReaderModel implements Parcelable {
	/**
	 * Codes jump from 2 to 5 because the constructor rejects 3 and 4.
	 */
	MirivoV1(1),
	MirivoV2(2),
	MirivoTouchV1(5);
	
	public static final ReaderModelCreator CREATOR = new ReaderModelCreator(null);
	private final int value;

	public static final class ReaderModelCreator implements Creator<ReaderModel> {
		private ReaderModelCreator() {
		}

		public ReaderModelCreator(DefaultConstructorMarker marker) {
			this();
		}

		@Override // android.os.Parcelable.Creator
		public ReaderModel createFromParcel(Parcel parcel) {
			// An unknown code such as 3 gives null here and ends in IllegalStateException instead
			// of a model.
			ReaderModel fromValue = fromValue(parcel.readInt());
			if (fromValue != null) {
				return fromValue;
			}
			throw new IllegalStateException("Should never happen");
		}

		/**
		 * Scans the three constants for a matching code; the bound 3 must match the constant
		 * count. For example 5 returns MirivoTouchV1, and 4 returns null.
		 */
		public final ReaderModel fromValue(int i) {
			ReaderModel[] values = ReaderModel.values();
			ReaderModel match = null;
			int index = 0;
			while (true) {
				if (index >= 3) {
					break;
				}
				ReaderModel candidate = values[index];
				if (ReaderModel.codeOf(candidate) == i) {
					match = candidate;
					break;
				}
				index++;
			}
			return match;
		}

		public ReaderModel[] newArray(int i) {
			return new ReaderModel[i];
		}
	}

	public static final int codeOf(ReaderModel model) {
		return model.value;
	}

	private ReaderModel(int i) {
		this.value = i;
		// Any constant declared with code 3 or 4 throws AssertionError while the enum class
		// initialises, so no constant can use those codes.
		if (!(i == 3 || i == 4)) {
			return;
		}
		throw new AssertionError("these values were used for Miura, should NOT use anymore");
	}

	public final String getIdentifier(ReaderConfig readerConfig) {
		// Branches on ordinal, so reordering the constants would hand out another model's
		// identifier.
		int ordinal = ordinal();
		if (ordinal == 0) {
			// MirivoV1 has two identifiers depending on contactless support, and matchesIdentifier
			// accepts either one.
			return readerConfig.isContactlessEnabled() ? "com.zalsavel.reader.mirivo.1" : "com.zalsavel.reader.mirivo.1.no_ctls";
		}
		if (ordinal == 1) {
			return "com.zalsavel.reader.mirivo.2";
		}
		if (ordinal == 2) {
			return "com.zalsavel.reader.mirivo.touch.1";
		}
		throw new NoWhenBranchMatchedException();
	}

	/**
	 * MirivoV1 accepts either of its two identifiers, whichever getIdentifier gave; the other
	 * models need an exact match, and a null string matches none.
	 */
	public final boolean matchesIdentifier(String str) {
		int ordinal = ordinal();
		boolean matches = true;
		if (ordinal != 0) {
			if (ordinal == 1) {
				return Intrinsics.areEqual("com.zalsavel.reader.mirivo.2", str);
			}
			if (ordinal == 2) {
				return Intrinsics.areEqual("com.zalsavel.reader.mirivo.touch.1", str);
			}
			throw new NoWhenBranchMatchedException();
		} else if (Intrinsics.areEqual("com.zalsavel.reader.mirivo.1", str)) {
			return true;
		} else {
			if (!Intrinsics.areEqual("com.zalsavel.reader.mirivo.1.no_ctls", str)) {
				matches = false;
			}
			return matches;
		}
	}

	public String toString() {
		int ordinal = ordinal();
		// For MirivoTouchV1 this returns a label that differs from the constant's name, so use
		// name() where the enum name itself is needed.
		if (ordinal == 0) {
			return "MirivoV1";
		}
		if (ordinal == 1) {
			return "MirivoV2";
		}
		if (ordinal == 2) {
			return "DatecsTouchV1";
		}
		throw new NoWhenBranchMatchedException();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int i) {
		if (parcel != null) {
			// Writes the code, not the ordinal, matching what createFromParcel reads.
			parcel.writeInt(getValue());
		}
	}

	public final int getValue() {
		return this.value;
	}
}
