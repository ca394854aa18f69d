/*
 * Drives the refund of one payment through a parcelable state machine kept in a SavedStateHandle:
 * Initial, Loading, Ready, Elevating, Refunding, then Success, with Failed and Invalid as exits.
 * resume() starts loading from Initial, and refund() asks the service for elevated authorization
 * from Ready. Every change of the saved LiveData reaches onStateChanged together with the state
 * before it. That method lazily builds a RefundHandler from the payment type and fires its hooks
 * only on entry to a state, and entering Refunding is what starts the repository refund.
 * Asynchronous callbacks act only while the state is still the one that launched them, so late
 * results after invalidate() or a revert are dropped.
 */
package com.zalsavel.android.qrc.ui.refund;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import com.zalsavel.android.auth.model.AuthData;
import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.qrc.model.QrcPayment;
import com.zalsavel.android.qrc.refund.RefundFailureReason;

import repository.QrcPaymentRepository;

import service.QrcService;

import di.DependencyScope;
import di.TypeReference;

import auth.AuthOperation;

import analytics.QrcAnalytics;

import data.QrcDataSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import handler.RefundHandler;
import handler.RefundHandlerUtils;

import refund.RefundType;

import mapper.RefundFailureMapper;

import kotlin.text.StringsKt;

import java.util.UUID;

public abstract class QrcRefundViewModel extends ViewModel {

    /*
        States
      */
    public static abstract class State implements Parcelable {

        private State() {
            super();
        }

        /**
         * Delegates to the private constructor and adds nothing else.
         */
        public State(DefaultConstructorMarker marker) {
            this();
        }

        public static final class Initial extends State {

            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super();
            }

            /**
             * The parcel holds only the int written by writeToParcel; reading it keeps the parcel
             * position consistent, and returning INSTANCE keeps the singleton, so instanceof
             * checks stay valid after a restore.
             */
            public static final Creator<Initial> CREATOR = new Creator<Initial>() {

                @Override
                public Initial createFromParcel(Parcel source) {
                    source.readInt();
                    return INSTANCE;
                }

                @Override
                public Initial[] newArray(int size) {
                    return new Initial[size];

                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // A single placeholder int; the matching CREATOR reads it back and discards it.
                dest.writeInt(1);
            }
        }

        public static final class Loading extends State {

            public static final Loading INSTANCE = new Loading();

            private Loading() {
                super();
            }

            public static final Creator<Loading> CREATOR = new Creator<Loading>() {

                @Override
                public Loading createFromParcel(Parcel source) {
                    // Reads back the placeholder int and returns the singleton, exactly as Initial
                    // does.
                    source.readInt();
                    return INSTANCE;
                }

                @Override
                public Loading[] newArray(int size) {
                    return new Loading[size];

                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(1);
            }
        }

        /**
         * Holds the loaded payment that a refund may start from; refund() only acts while the
         * state is Ready.
         */
        public static final class Ready extends State {

            public Ready(QrcPayment payment) {
                super();

                this.payment = payment;
            }

            private final QrcPayment payment;

            public QrcPayment getPayment() {
                return payment;
            }

            public static final Creator<Ready> CREATOR = new Creator<Ready>() {

                @Override
                public Ready createFromParcel(Parcel source) {
                    // The payment is read with this class's loader, matching the writeParcelable
                    // call below.
                    return new Ready(source.readParcelable(Ready.class.getClassLoader()));
                }

                @Override
                public Ready[] newArray(int size) {
                    return new Ready[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(payment, flags);
            }
        }

        /**
         * Entered while the service is asking the user for elevated authorization; it keeps the
         * payment so resume() can move on to Refunding or back to Ready.
         */
        public static final class Elevating extends State {

            public Elevating(QrcPayment payment) {
                super();

                this.payment = payment;
            }

            private final QrcPayment payment;

            public QrcPayment getPayment() {
                return payment;
            }

            public static final Creator<Elevating> CREATOR = new Creator<Elevating>() {

                @Override
                public Elevating createFromParcel(Parcel source) {
                    return new Elevating(source.readParcelable(Elevating.class.getClassLoader()));
                }

                @Override
                public Elevating[] newArray(int size) {
                    return new Elevating[size];

                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(payment, flags);
            }
        }

        /**
         * Entering this state from any other state triggers startRefund with this payment.
         */
        public static final class Refunding extends State {

            public Refunding(QrcPayment payment) {
                super();

                this.payment = payment;
            }

            private final QrcPayment payment;

            public QrcPayment getPayment() {
                return payment;
            }

            public static final Creator<Refunding> CREATOR = new Creator<Refunding>() {

                @Override
                public Refunding createFromParcel(Parcel source) {
                    return new Refunding(source.readParcelable(Refunding.class.getClassLoader()));
                }

                @Override
                public Refunding[] newArray(int size) {
                    return new Refunding[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(payment, flags);
            }
        }

        public static final class Success extends State {

            /**
             * Carries the built QrcRefund instead of the payment.
             */
            public Success(QrcRefund refund) {
                super();

                this.refund = refund;
            }

            private final QrcRefund refund;

            public QrcRefund getRefund() {
                return refund;
            }

            public static final Creator<Success> CREATOR = new Creator<Success>() {

                @Override
                public Success createFromParcel(Parcel source) {
                    // Unlike the payment-carrying states, no class name is written, so the refund
                    // is read straight through QrcRefund.CREATOR to mirror refund.writeToParcel.
                    return new Success(QrcRefund.CREATOR.createFromParcel(source));
                }

                @Override
                public Success[] newArray(int size) {
                    return new Success[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                refund.writeToParcel(dest, flags);
            }
        }

        /**
         * Set by invalidate(); callbacks still pending find a non-matching state afterwards and do
         * nothing.
         */
        public static final class Invalid extends State {

            public static final Invalid INSTANCE = new Invalid();

            private Invalid() {
                super();
            }

            public static final Creator<Invalid> CREATOR = new Creator<Invalid>() {

                @Override
                public Invalid createFromParcel(Parcel source) {
                    source.readInt();
                    return INSTANCE;
                }

                @Override
                public Invalid[] newArray(int size) {
                    return new Invalid[size];

                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(1);
            }
        }

        /**
         * Reached on a load failure, a failed authorization (NotAuthorized) or a failed repository
         * refund.
         */
        public static final class Failed extends State {

            public Failed(RefundFailureReason reason) {
                super();

                this.reason = reason;
            }

            private final RefundFailureReason reason;

            public RefundFailureReason getReason() {
                return reason;
            }

            public static final Creator<Failed> CREATOR = new Creator<Failed>() {

                @Override
                public Failed createFromParcel(Parcel source) {
                    return new Failed(source.readParcelable(Failed.class.getClassLoader()));
                }

                @Override
                public Failed[] newArray(int size) {
                    return new Failed[size];

                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(reason, flags);
            }
        }
    }

    private final QrcRefundRequest request;

    private final UUID refundId;

    private final QrcDataSource dataSource;

    private RefundHandler refundHandler;

    /**
     * Resolved from DependencyScope on first use through getService(), not at construction.
     */
    private final Lazy lazyService = LazyKt.lazy(() -> {
        return DependencyScope.INSTANCE.get(new TypeReference<>(QrcService.class), null);
    });

    private final MutableLiveData<State> stateLiveData;

    private final Observer<State> stateObserver;

    /**
     * When bit 8 of defaultsMask is set, the shared QrcDataSource.Default instance replaces the
     * passed data source. For example, a mask of 8 uses the default, while a mask of 0 keeps the
     * argument.
     */
    public QrcRefundViewModel(SavedStateHandle savedStateHandle, UUID refundId, QrcRefundRequest request, QrcDataSource dataSource, int defaultsMask, DefaultConstructorMarker marker) {
        this(savedStateHandle, refundId, request, (defaultsMask & 8) != 0 ? QrcDataSource.Default.getInstance() : dataSource);
    }

    public QrcRefundViewModel(SavedStateHandle savedStateHandle, UUID refundId, QrcRefundRequest request, QrcDataSource dataSource) {
        super();

        this.refundId = refundId;
        this.request = request;
        this.dataSource = dataSource;

        // The key includes refundId, so each refund keeps its own saved state, and a new handle
        // starts at Initial.
        stateLiveData = savedStateHandle.getLiveData(
                Intrinsics.stringPlus("QrcRefundViewModel#state#", refundId),
                State.Initial.INSTANCE
        );

        // The ObjectRef lets the observer lambda update the last seen state, so onStateChanged
        // always gets a (previous, next) pair; it starts from the restored value, or Initial if
        // there is none.
        ObjectRef previousState = new ObjectRef();
        {
            State value = (State) stateLiveData.getValue();
            if (value == null) {
                value = State.Initial.INSTANCE;
            }
            previousState.element = value;
        }

        stateObserver = (State state) -> {
            onStateChanged((State) previousState.element, state);
            previousState.element = state;
        };

        // observeForever has no lifecycle owner, so the observer stays registered until onCleared
        // removes it. If the LiveData already holds a value, it is delivered at once with previous
        // equal to next: no entry hook fires, but a restored payment state still creates the
        // handler.
        stateLiveData.observeForever((Observer) stateObserver);
    }

    /**
     * Subclasses choose the handler for the type that toRefundType derives; it is called at most
     * once per view model while refundHandler stays set.
     */
    public abstract RefundHandler createRefundHandler(RefundType refundType);

    public abstract QrcAnalytics getAnalytics();

    public abstract QrcPaymentRepository getPaymentRepository();

    @Override
    public void onCleared() {
        super.onCleared();

        // Without this removal, the forever observer would keep calling into this cleared view
        // model.
        stateLiveData.removeObserver(stateObserver);
        refundHandler = null;
    }

    public final MutableLiveData<State> getStateLiveData() {
        return stateLiveData;
    }

    public final UUID getRefundId() {
        return refundId;
    }

    public final void invalidate() {
        stateLiveData.setValue((State.Invalid.INSTANCE));
    }

    public final void refund(Activity activity) {
        // The Ready state is captured here because the success callback later reads its payment.
        final State currentState = stateLiveData.getValue();
        if (!(currentState instanceof State.Ready)) {
            return;
        }

        // Elevating marks an authorization in progress, so a second refund() call returns early
        // until the state is Ready again.
        stateLiveData.setValue(new State.Elevating(((State.Ready) currentState).getPayment()));

        getService().elevate(activity, AuthOperation.Refund, (elevationResult) -> {
            if (elevationResult instanceof com.zalsavel.android.core.data.result.Success) {
                AuthData authData = (AuthData) ((com.zalsavel.android.core.data.result.Success) elevationResult).getValue();
                // If invalidate() or resume() has moved the state away from Elevating, the
                // authorization result is ignored.
                if (stateLiveData.getValue() instanceof State.Elevating) {
                    getAnalytics().onElevationSucceeded(refundId.toString());
                    if (((State) stateLiveData.getValue()) instanceof State.Elevating) {
                        // Entering Refunding makes onStateChanged call startRefund.
                        stateLiveData.postValue(new State.Refunding(((State.Ready)currentState).getPayment()));
                    }
                }
            }

            if (elevationResult instanceof Failure) {
                final Throwable error = (Throwable) ((Failure) elevationResult).getError();
                // A failed elevation ends the refund as NotAuthorized, but only if the state is
                // still Elevating.
                if (stateLiveData.getValue() instanceof State.Elevating) {
                    getAnalytics().onRefundFinished(refundId.toString());
                    stateLiveData.setValue(new State.Failed(new RefundFailureReason.NotAuthorized()));
                }
            }

            return Unit.INSTANCE;
        });
    }

    private QrcService getService() {
        return (QrcService) lazyService.getValue();
    }

    /**
     * Called for every state change with the state that came before it.
     */
    public final void onStateChanged(State previousState, State nextState) {
        String type;
        // Only Elevating, Ready and Refunding carry a payment; the first of them seen fixes the
        // handler type for the life of this view model.
        if (nextState instanceof State.Elevating) {
            type = ((State.Elevating) nextState).getPayment().getType();
        } else if (nextState instanceof State.Ready) {
            type = ((State.Ready) nextState).getPayment().getType();
        } else if (nextState instanceof State.Refunding) {
            type = ((State.Refunding) nextState).getPayment().getType();
        } else {
            type = null;
        }

        if (type != null) {
            if (this.refundHandler == null) {
                this.refundHandler = this.createRefundHandler(toRefundType(type));
            }
        }

        // Each block below fires only on a transition into its state. For example, Elevating to
        // Ready calls onReady, but Ready followed by Ready does not. Entry hooks are skipped while
        // no handler exists, as on Loading to Failed, where no payment type was ever seen.
        if (!(previousState instanceof State.Ready) && nextState instanceof State.Ready) {
            RefundHandler refundHandler = this.refundHandler;
            if (refundHandler != null) {
                refundHandler.onReady();
            }
        }

        // The refund is started here, not in refund(), so the Refunding state set by either the
        // elevation callback or resume() both lead to exactly one start per entry.
        if (!(previousState instanceof State.Refunding) && nextState instanceof State.Refunding) {
            startRefund(((State.Refunding) nextState).getPayment());
        }

        if (!(previousState instanceof State.Success) && nextState instanceof State.Success) {
            RefundHandler refundHandler = this.refundHandler;
            if (refundHandler != null) {
                refundHandler.onSuccess();
            }
        }

        if (!(previousState instanceof State.Failed) && nextState instanceof State.Failed) {
            RefundHandler refundHandler = this.refundHandler;
            if (refundHandler != null) {
                RefundHandlerUtils.notifyFailure(refundHandler, ((State.Failed) nextState).getReason());
            }
        }

        if (!(previousState instanceof State.Invalid) && nextState instanceof State.Invalid) {
            RefundHandler refundHandler = this.refundHandler;
            if (refundHandler != null) {
                refundHandler.onInvalid();
            }
        }
    }

    /**
     * Meant to be called when the screen comes back: Initial starts loading, and a pending
     * Elevating is settled from what getAnalytics() reports.
     */
    public final void resume() {
        final State currentState = stateLiveData.getValue();
        if (currentState instanceof State.Initial) {
            loadPayment();
        }

        if (currentState instanceof State.Elevating) {
            // A confirmed elevation moves on to Refunding, which starts the refund; otherwise the
            // state reverts to Ready, and a late elevation callback then finds no Elevating state
            // and is ignored.
            if (getAnalytics().isElevationConfirmed(refundId.toString())) {
                stateLiveData.setValue(
                        new State.Refunding(
                                ((State.Elevating)currentState).getPayment()
                        )
                );
            } else {
                stateLiveData.setValue(
                        new State.Ready(
                                ((State.Elevating)currentState).getPayment()
                        )
                );
            }
        }
    }

    private void loadPayment() {
        // Loading is set before the request, so both callbacks can check that no other state has
        // replaced it in the meantime.
        stateLiveData.setValue(State.Loading.INSTANCE);


        getPaymentRepository().retrieve(request.getPaymentId(), (payment) -> {
            if (stateLiveData.getValue() instanceof State.Loading) {
                // postValue updates the LiveData asynchronously and may be called from any thread.
                stateLiveData.postValue((new State.Ready(payment)));
            }
            return Unit.INSTANCE;
        }, (reason) -> {
            if (stateLiveData.getValue() instanceof State.Loading) {
                // Repository failure reasons are converted into a RefundFailureReason so the
                // Failed state can hold them.
                stateLiveData.postValue(
                        new State.Failed(
                                RefundFailureMapper.map(reason)
                        )
                );
            }
            return Unit.INSTANCE;
        });
    }

    public final QrcRefundRequest getRequest() {
        return request;
    }

    /**
     * The payment comes from the Refunding state, and its amount is kept as the original amount of
     * the refund result.
     */
    private void startRefund(QrcPayment payment) {
        getPaymentRepository().refund(request.getPaymentId(), request.getNote(), request.getReference(), (refundedPayment) -> {
            // A result arriving after the state has left Refunding, for example after
            // invalidate(), is dropped without analytics or a state change.
            if (stateLiveData.getValue() instanceof State.Refunding) {
                getAnalytics().onRefundFinished(refundId.toString());

                stateLiveData.postValue(new State.Success(
                        buildRefund(refundedPayment, payment.getAmount(), request.getNote()))
                );
            }

            return Unit.INSTANCE;
        }, (reason) -> {
            if (stateLiveData.getValue() instanceof State.Refunding) {
                getAnalytics().onRefundFinished(refundId.toString());

                stateLiveData.postValue(
                        new State.Failed(reason)
                );
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The type and refunded amount come from the repository's payment, the original amount and
     * note from the caller, and the description is null when the payment has no details.
     */
    private QrcRefund buildRefund(QrcPayment refundedPayment, long paymentAmount, String refundNote) {
        return new QrcRefund(
                refundedPayment.getType(),
                refundedPayment.getAmount(),
                paymentAmount,
                refundNote,
                refundedPayment.getDetails() == null ? null : refundedPayment.getDetails().getDescription()
        );
    }

    /**
     * Compares case-insensitively against the single special type string; any other value,
     * including null, maps to RefundType.Standard.
     */
    private RefundType toRefundType(String type) {
        return StringsKt.equals("VENMO", type, true)
                ? RefundType.Venmo.INSTANCE : RefundType.Standard.INSTANCE;
    }
}
