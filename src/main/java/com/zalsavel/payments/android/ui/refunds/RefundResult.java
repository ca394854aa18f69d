/*
 * Defines the outcome of a refund as one of three Parcelable results, so it can travel between
 * Android components in an Intent or Bundle. Canceled carries no data. Failed carries a
 * RefundFailureReason and Completed carries a RefundPayload, each written as a single nested
 * parcelable. Each subclass has a CREATOR that rebuilds it from a Parcel. The Failed and Completed
 * creators return null instead of an instance when the parcel is null or the nested value reads
 * back as null.
 */
package com.zalsavel.payments.android.ui.refunds;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.payments.android.payment.refunds.RefundFailureReason;
import com.zalsavel.payments.android.payment.refunds.RefundPayload;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Refund completion result.
 */
public abstract class RefundResult implements Parcelable {
    /**
     * Only code inside RefundResult can call this constructor directly; the public overload below
     * forwards to it.
     */
    private RefundResult() {
    }

    /**
     * The marker argument is ignored, and every subclass here passes null; it only gives this
     * constructor a public signature distinct from the private one.
     */
    public RefundResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Canceled extends RefundResult {
        /**
         * Android looks up a public static field named CREATOR when unparcelling, so each subclass
         * declares its own.
         */
        public static final CanceledCreator CREATOR = new CanceledCreator(null);

        public Canceled() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final class CanceledCreator implements Parcelable.Creator<RefundResult.Canceled> {
            private CanceledCreator() {
            }

            public CanceledCreator(DefaultConstructorMarker marker) {
                this();
            }

            @Override
            public RefundResult.Canceled createFromParcel(Parcel parcel) {
                // Ignores the parcel, including a null one, because Canceled holds no state.
                return new RefundResult.Canceled();
            }

            @Override
            public RefundResult.Canceled[] newArray(int size) {
                // The returned array has size slots and every slot is null; with size 0 it is
                // empty.
                RefundResult.Canceled[] array = new RefundResult.Canceled[size];
                for (int index = 0; index < size; index++) {
                    array[index] = null;
                }
                return array;
            }
        }
    }

    public static final class Failed extends RefundResult {
        public static final FailedCreator CREATOR = new FailedCreator(null);
        private final RefundFailureReason reason;

        public Failed(RefundFailureReason reason) {
            super(null);
            this.reason = reason;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            if (parcel != null) {
                // writeParcelable records the reason's class name before its contents, which is
                // what readParcelable in FailedCreator uses to rebuild it. A null parcel is
                // skipped silently.
                parcel.writeParcelable(reason, flags);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final class FailedCreator implements Parcelable.Creator<RefundResult.Failed> {
            private FailedCreator() {
            }

            public FailedCreator(DefaultConstructorMarker marker) {
                this();
            }

            @Override
            public RefundResult.Failed createFromParcel(Parcel parcel) {
                RefundFailureReason reason;
                if (parcel == null) {
                    reason = null;
                } else {
                    // The reason's class loader is passed so the nested type can be resolved when
                    // the parcel is read in another component.
                    reason = (RefundFailureReason) parcel.readParcelable(RefundFailureReason.class.getClassLoader());
                }
                // Yields null rather than a Failed with no reason, so callers of the creator must
                // handle a null result.
                if (reason == null) {
                    return null;
                }
                return new RefundResult.Failed(reason);
            }

            @Override
            public RefundResult.Failed[] newArray(int size) {
                RefundResult.Failed[] array = new RefundResult.Failed[size];
                for (int index = 0; index < size; index++) {
                    array[index] = null;
                }
                return array;
            }
        }
    }

    public static final class Completed extends RefundResult {
        public static final CompletedCreator CREATOR = new CompletedCreator(null);
        private final RefundPayload payload;

        public Completed(RefundPayload payload) {
            super(null);
            this.payload = payload;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            if (parcel != null) {
                // Mirrors Failed: the payload is the only field written, and it is written as a
                // nested parcelable.
                parcel.writeParcelable(payload, flags);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final class CompletedCreator implements Parcelable.Creator<RefundResult.Completed> {
            private CompletedCreator() {
            }

            public CompletedCreator(DefaultConstructorMarker marker) {
                this();
            }

            @Override
            public RefundResult.Completed createFromParcel(Parcel parcel) {
                RefundPayload payload;
                if (parcel == null) {
                    payload = null;
                } else {
                    payload = (RefundPayload) parcel.readParcelable(RefundPayload.class.getClassLoader());
                }
                // A missing or unreadable payload makes the creator return null instead of a
                // Completed.
                if (payload == null) {
                    return null;
                }
                return new RefundResult.Completed(payload);
            }

            @Override
            public RefundResult.Completed[] newArray(int size) {
                RefundResult.Completed[] array = new RefundResult.Completed[size];
                for (int index = 0; index < size; index++) {
                    array[index] = null;
                }
                return array;
            }
        }
    }
}
