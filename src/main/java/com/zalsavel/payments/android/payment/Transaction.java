/*
 * Models one card payment as a state machine seen from outside. Callers read the current State2
 * snapshot from getState, send input through dispatch as an Action, and identify the payment by
 * getId and getReference. Each State2 subclass holds final fields and exposes only getters, so
 * every step needs a new state object rather than a change to the old one. Most of these states
 * carry the same TransactionContext, PaymentSession and TransactionParams along. Action subclasses
 * hold the input for one dispatch, and those with no fields are shared as single INSTANCE objects.
 * TransactionFactory wires the collaborators into a TransactionImpl, which is what callers receive
 * as a Transaction.
 */
package com.zalsavel.payments.android.payment;

import android.os.Parcelable;

import com.zalsavel.payments.android.readers.core.AccessibilityMode;
import com.zalsavel.payments.android.readers.core.Reader;
import com.zalsavel.payments.android.readers.core.ReaderSession;

import common.EventLoop;
import transaction.AvailableReader;
import transaction.Gateway;
import transaction.InstallmentOption;
import transaction.PaymentAppInfo;
import transaction.PaymentError;
import transaction.PaymentResult;
import transaction.PaymentSession;
import transaction.Signature;
import transaction.SignatureRequest;
import transaction.SignatureSettings;
import transaction.Store;
import transaction.TimeProvider;
import transaction.Tracker;
import transaction.TransactionContext;
import transaction.TransactionImpl;
import transaction.TransactionRequest;
import transaction.TransactionSettings;
import transaction.GratuityValue;
import paymentinfo.PaymentInfoData;
import paymentinfo.PaymentStatus;
import observable.ObservableState;
import reader.AccessibilityConfig;
import reader.ReaderDependencies;
import reader.ReaderState;
import reader.TransactionParams;
import gratuity.Gratuity;
import errors.TransactionError;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Callers work against this interface; the only implementation built here is the TransactionImpl
 * that TransactionFactory.create returns. Every nested type is implicitly public and static
 * because it is declared inside an interface.
 */
public interface Transaction {
    /**
     * Interface fields are implicitly public static final, so Transaction.factory and
     * TransactionFactory.INSTANCE name the same object, and either one can be used to call create.
     */
    Transaction.TransactionFactory factory = Transaction.TransactionFactory.INSTANCE;

    /**
     * The observable holds the latest State2. State2 declares no methods of its own, so observers
     * tell states apart with instanceof on the concrete subclass and then read that subclass's
     * getters.
     */
    ObservableState<Transaction.State2> getState();

    UUID getId();

    TransactionReference getReference();

    /**
     * This is the single input path: user choices, reader updates and lookup results such as
     * PaymentInfo or AvailableReaders are each wrapped in an Action subclass and passed here. This
     * interface does not define how an action is handled in a given state.
     */
    void dispatch(Transaction.Action var1);

    /**
     * Only the classes nested in this file can extend State2, because its only constructor is
     * private, so the set of states is closed. None of the subclasses override equals, so two
     * states compare equal only when they are the same object, even if all their fields match.
     */
    abstract class State2 {
        /**
         * Completed is the only state with a ResultPayload. It keeps that payload beside the
         * PaymentResult, the payment app, the context and the session, but it has no
         * TransactionParams.
         */
        public static final class Completed extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final ResultPayload payload;
            private final TransactionContext context;
            private final PaymentSession session;
            private final PaymentResult result;

            /**
             * The parameters run context, session, paymentApp, payload, result, which is not the
             * order the fields are declared in, so callers must follow this signature and not the
             * field list.
             */
            public Completed(TransactionContext context, PaymentSession session, PaymentApp paymentApp, ResultPayload payload, PaymentResult result) {
                this.paymentApp = paymentApp;
                this.payload = payload;
                this.context = context;
                this.session = session;
                this.result = result;
            }

            /**
             * ResultPayload extends Parcelable, so this value can be written into an Android
             * Bundle or Intent to pass the outcome to another component together with its
             * reference and timestamp.
             */
            public final ResultPayload getPayload() {
                return this.payload;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public final PaymentResult getResult() {
                return this.result;
            }

            /**
             * Returns only the state name and none of the result data, so logging this state never
             * prints the payload or the PaymentResult.
             */
            public String toString() {
                return "Completed";
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }
        }

        /**
         * RemoveCard has the same five fields as Approved and the same constructor order. The two
         * differ only by class and toString text, so code must test the type to tell them apart.
         */
        public static final class RemoveCard extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final PaymentResult result;
            private final TransactionParams params;

            /**
             * A PaymentResult is already present here, next to the TransactionParams. Unlike
             * Completed, no ResultPayload is stored.
             */
            public RemoveCard(TransactionContext context, PaymentSession session, PaymentApp paymentApp, PaymentResult result, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.result = result;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "RemoveCard";
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentResult getResult() {
                return result;
            }
        }

        /**
         * Approved holds the PaymentResult together with the params and the payment app. Unlike
         * Completed, it carries TransactionParams and no ResultPayload.
         */
        public static final class Approved extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final PaymentResult result;
            private final TransactionParams params;

            /**
             * The parameters run context, session, paymentApp, result, params, the same positional
             * order as RemoveCard, so values built for one can be passed to the other unchanged.
             */
            public Approved(TransactionContext context, PaymentSession session, PaymentApp paymentApp, PaymentResult result, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.result = result;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "Approved";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final PaymentResult getResult() {
                return result;
            }
        }

        /**
         * UploadingSignature holds a Signature, the same type that Action.UploadSignature carries,
         * plus the usual context, session, app and params. It stores no PaymentResult.
         */
        public static final class UploadingSignature extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final Signature signature;
            private final TransactionParams params;

            public UploadingSignature(TransactionContext context, PaymentSession session, PaymentApp paymentApp, Signature signature, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.signature = signature;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "UploadingSignature";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final Signature getSignature() {
                return signature;
            }
        }

        /**
         * RequireSignature pairs a SignatureRequest with SignatureSettings, both of which the
         * caller builds before constructing the state.
         */
        public static final class RequireSignature extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final SignatureSettings signatureSettings;
            private final SignatureRequest signatureRequest;
            private final TransactionParams params;

            /**
             * The constructor takes the request before the settings, the reverse of the field
             * declarations. Because the two have different types, swapping them fails to compile
             * instead of storing the wrong value.
             */
            public RequireSignature(TransactionContext context, PaymentSession session, PaymentApp paymentApp, SignatureRequest signatureRequest, SignatureSettings signatureSettings, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.signatureRequest = signatureRequest;
                this.signatureSettings = signatureSettings;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "RequireSignature";
            }

            public final SignatureSettings getSignatureSettings() {
                return this.signatureSettings;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final SignatureRequest getSignatureRequest() {
                return signatureRequest;
            }
        }

        /**
         * Authorizing holds only the four shared values (context, session, payment app and params)
         * and has no result field.
         */
        public static final class Authorizing extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public Authorizing(TransactionContext context, PaymentSession session, PaymentApp paymentApp, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "Authorizing";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }
        }

        /**
         * WrongPin records two flags about the failed entry next to the shared values. The class
         * does not check the flags against each other, so any combination, including both true,
         * can be stored.
         */
        public static final class WrongPin extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final boolean retryAllowed;
            private final boolean blocked;
            private final TransactionParams params;

            /**
             * retryAllowed and blocked are adjacent boolean arguments, so swapping them still
             * compiles and silently stores the wrong flags. For example, new WrongPin(c, s, a,
             * false, true, p) means retryAllowed is false and blocked is true.
             */
            public WrongPin(TransactionContext context, PaymentSession session, PaymentApp paymentApp, boolean retryAllowed, boolean blocked, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.retryAllowed = retryAllowed;
                this.blocked = blocked;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WrongPin";
            }

            public final boolean getRetryAllowed() {
                return this.retryAllowed;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final boolean getBlocked() {
                return blocked;
            }
        }

        /**
         * PinEntrance keeps a retry flag and an attempt count. The count is a plain int with no
         * range check here, so zero or negative values are stored as given.
         */
        public static final class PinEntrance extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final boolean retryAllowed;
            private final int attempts;
            private final TransactionParams params;

            /**
             * The argument order is retryAllowed then attempts, so new PinEntrance(c, s, a, true,
             * 2, p) stores retryAllowed=true and attempts=2.
             */
            public PinEntrance(TransactionContext context, PaymentSession session, PaymentApp paymentApp, boolean retryAllowed, int attempts, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.retryAllowed = retryAllowed;
                this.attempts = attempts;
                this.params = params;
            }

            public final boolean getRetryAllowed() {
                return this.retryAllowed;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                // Only this state's toString shows a counter. attempts=2 prints as "PinEntrance
                // [2]", where the closing bracket is a char concatenated as text.
                return "PinEntrance [" + this.attempts + ']';
            }

            public final int getAttempts() {
                return this.attempts;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }
        }

        /**
         * SelectingPaymentApp holds one PaymentAppInfo in the field named app, alongside the
         * PaymentApp value that the other card states carry. PaymentAppList holds a list of
         * PaymentAppInfo instead.
         */
        public static final class SelectingPaymentApp extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final PaymentAppInfo app;
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public SelectingPaymentApp(TransactionContext context, PaymentSession session, PaymentApp paymentApp, PaymentAppInfo app, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.app = app;
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "SelectingPaymentApp";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }

            public final PaymentAppInfo getApp() {
                return app;
            }
        }

        /**
         * PaymentAppList carries a list of PaymentAppInfo entries. Action.SelectPaymentsApp is the
         * action here that carries an int index.
         */
        public static final class PaymentAppList extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final List<PaymentAppInfo> apps;
            private final TransactionParams params;

            public PaymentAppList(TransactionContext context, PaymentSession session, PaymentApp paymentApp, List<? extends PaymentAppInfo> apps, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                // The unchecked cast turns List<? extends PaymentAppInfo> into
                // List<PaymentAppInfo> without copying, so the state and the caller share one list
                // object. Changes made through either reference show up in the other.
                this.apps = (List<PaymentAppInfo>) apps;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "PaymentAppList";
            }

            /**
             * Returns the stored list itself, not a copy, so a caller that needs a stable snapshot
             * after later transitions should copy it.
             */
            public final List<PaymentAppInfo> getApps() {
                return this.apps;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }
        }

        /**
         * CardPresented holds exactly the four values that Authorizing holds, in the same
         * constructor order; only the class and the toString text differ.
         */
        public static final class CardPresented extends Transaction.State2 {
            private final PaymentApp paymentApp;
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public CardPresented(TransactionContext context, PaymentSession session, PaymentApp paymentApp, TransactionParams params) {
                this.paymentApp = paymentApp;
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "CardPresented";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final PaymentApp getPaymentApp() {
                return paymentApp;
            }
        }

        /**
         * CancelAccessibilityMode has no PaymentApp, unlike the card-stage states above. It
         * carries only the context, the session and the params.
         */
        public static final class CancelAccessibilityMode extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public CancelAccessibilityMode(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "CancelAccessibilityMode";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * AccessibilityConfigurationWithConfig holds one AccessibilityConfig next to the mode,
         * while AccessibilityConfiguration holds a list of them. Action.ConfigureAccessibilityMode
         * carries the same single-config type.
         */
        public static final class AccessibilityConfigurationWithConfig extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final AccessibilityMode accessibilityMode;
            private final AccessibilityConfig config;
            private final TransactionParams params;

            public AccessibilityConfigurationWithConfig(TransactionContext context, PaymentSession session, AccessibilityMode accessibilityMode, AccessibilityConfig config, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.accessibilityMode = accessibilityMode;
                this.config = config;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            /**
             * This prints the same text as AccessibilityConfiguration, so a log line cannot tell
             * the two states apart; code that needs to distinguish them must check the class.
             */
            public String toString() {
                return "AccessibilityConfiguration";
            }

            public final AccessibilityMode getAccessibilityMode() {
                return this.accessibilityMode;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final AccessibilityConfig getConfig() {
                return this.config;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * AccessibilityConfiguration holds the mode plus a list of AccessibilityConfig values,
         * with params and session kept alongside.
         */
        public static final class AccessibilityConfiguration extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final AccessibilityMode accessibilityMode;
            private final List<AccessibilityConfig> configs;
            private final TransactionParams params;

            public AccessibilityConfiguration(TransactionContext context, PaymentSession session, AccessibilityMode accessibilityMode, List<? extends AccessibilityConfig> configs, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.accessibilityMode = accessibilityMode;
                // As with the other list fields in this file, the unchecked cast stores the
                // caller's list object itself, so getConfigs returns that same list.
                this.configs = (List<AccessibilityConfig>) configs;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "AccessibilityConfiguration";
            }

            public final AccessibilityMode getAccessibilityMode() {
                return this.accessibilityMode;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final List<AccessibilityConfig> getConfigs() {
                return this.configs;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * PreparingAccessibilityConfiguration carries the AccessibilityMode with no config yet. It
         * has the fields of AccessibilityConfiguration minus configs.
         */
        public static final class PreparingAccessibilityConfiguration extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final AccessibilityMode accessibilityMode;
            private final TransactionParams params;

            public PreparingAccessibilityConfiguration(TransactionContext context, PaymentSession session, AccessibilityMode accessibilityMode, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.accessibilityMode = accessibilityMode;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "PreparingAccessibilityConfiguration";
            }

            public final AccessibilityMode getAccessibilityMode() {
                return this.accessibilityMode;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * PresentCard offers its card options as AccessibilityMode values, the same type that
         * Action.SelectAccessibilityMode carries back. It has no PaymentApp field.
         */
        public static final class PresentCard extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final List<AccessibilityMode> cardOptions;
            private final TransactionParams params;

            public PresentCard(TransactionContext context, PaymentSession session, List<? extends AccessibilityMode> cardOptions, TransactionParams params) {
                this.context = context;
                this.session = session;
                // The cast keeps the given list without copying, so cardOptions reflects later
                // changes made by whoever still holds that list.
                this.cardOptions = (List<AccessibilityMode>) cardOptions;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "PresentCard";
            }

            public final List<AccessibilityMode> getCardOptions() {
                return this.cardOptions;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * Preparing, ReaderRebooting, WakingUpReader, Canceling and this Initializing class all
         * hold the same three values in the same constructor order; only the class distinguishes
         * them.
         */
        public static final class Initializing extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public Initializing(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "Initializing";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * This State2.SelectInstallment shares its simple name with Action.SelectInstallment, so
         * code that imports both must qualify them. It takes List<InstallmentOption> exactly, with
         * no wildcard and no cast, and stores the list directly.
         */
        public static final class SelectInstallment extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final List<InstallmentOption> installments;
            private final TransactionParams params;

            public SelectInstallment(TransactionContext context, PaymentSession session, List<InstallmentOption> installments, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.installments = installments;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "SelectInstallment";
            }

            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * SelectingInstallment holds one InstallmentOption, the type that Action.SelectInstallment
         * carries, in place of the option list that State2.SelectInstallment holds.
         */
        public static final class SelectingInstallment extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final InstallmentOption installment;
            private final TransactionParams params;

            public SelectingInstallment(TransactionContext context, PaymentSession session, InstallmentOption installment, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.installment = installment;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            public String toString() {
                return "SelectingInstallment";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * SelectingGratuity keeps the Gratuity, an amount and an enabled flag with the shared
         * context, session and params.
         */
        public static final class SelectingGratuity extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Gratuity gratuity;
            /**
             * The amount is a boxed Long, so it may be null. A caller writing long x =
             * state.getAmount() unboxes the value and throws NullPointerException when it is null.
             * Action.SelectGratuity uses a primitive long, which cannot be null.
             */
            private final Long amount;
            private final boolean enabled;
            private final TransactionParams params;

            /**
             * The argument order is gratuity, amount, enabled, while Action.SelectGratuity takes
             * amount, gratuity, enabled. Copying values between the two must follow each
             * signature.
             */
            public SelectingGratuity(TransactionContext context, PaymentSession session, Gratuity gratuity, Long amount, boolean enabled, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.gratuity = gratuity;
                this.amount = amount;
                this.enabled = enabled;
                this.params = params;
            }

            public final boolean getEnabled() {
                return this.enabled;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "SelectingGratuity";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final Gratuity getGratuity() {
                return gratuity;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final Long getAmount() {
                return amount;
            }
        }

        /**
         * WrongGratuityValue stores the Gratuity together with the GratuityValue kept in value. No
         * limit or reason is held, only these two values.
         */
        public static final class WrongGratuityValue extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Gratuity gratuity;
            private final GratuityValue value;
            private final TransactionParams params;

            /**
             * The parameter order matches the field order here: gratuity before value, then
             * params.
             */
            public WrongGratuityValue(TransactionContext context, PaymentSession session, Gratuity gratuity, GratuityValue value, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.gratuity = gratuity;
                this.value = value;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WrongGratuityValue";
            }

            public final GratuityValue getValue() {
                return this.value;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final Gratuity getGratuity() {
                return gratuity;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * WaitingForGratuity has an int index and an enabled flag next to the Gratuity.
         */
        public static final class WaitingForGratuity extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Gratuity gratuity;
            /**
             * The index is not bounds-checked in this class, so -1 or a value past any list size
             * is stored as given.
             */
            private final int index;
            private final boolean enabled;
            private final TransactionParams params;

            public WaitingForGratuity(TransactionContext context, PaymentSession session, Gratuity gratuity, int index, boolean enabled, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.gratuity = gratuity;
                this.index = index;
                this.enabled = enabled;
                this.params = params;
            }

            public final boolean getEnabled() {
                return this.enabled;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WaitingForGratuity";
            }

            public final int getIndex() {
                return this.index;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final Gratuity getGratuity() {
                return gratuity;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * Preparing holds only the three shared values; see Initializing for the other states with
         * this exact shape.
         */
        public static final class Preparing extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public Preparing(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "Preparing";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * ReaderRebooting has the same three fields as Preparing; the class and toString text are
         * all that differ.
         */
        public static final class ReaderRebooting extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public ReaderRebooting(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "ReaderRebooting";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * UpdateFailed is one of the few states whose toString includes data, here the
         * TransactionError.
         */
        public static final class UpdateFailed extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionError error;
            private final TransactionParams params;

            public UpdateFailed(TransactionContext context, PaymentSession session, TransactionError error, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.error = error;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                // String concatenation calls the error's toString, or writes "null" when error is
                // null, so a missing error logs as "UpdateFailed [null]".
                return "UpdateFailed [" + this.error + ']';
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final TransactionError getError() {
                return error;
            }
        }

        /**
         * ReaderUpdating holds a progress value as a double. This class sets no range on it.
         */
        public static final class ReaderUpdating extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final double progress;
            private final TransactionParams params;

            public ReaderUpdating(TransactionContext context, PaymentSession session, double progress, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.progress = progress;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                // Concatenation formats the double with Java's default rules, so a progress of 0.5
                // prints as "ReaderUpdating [0.5]" and 1 prints as "ReaderUpdating [1.0]".
                return "ReaderUpdating [" + this.progress + ']';
            }

            public final double getProgress() {
                return this.progress;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * WakingUpReader has the same three fields as Preparing and ReaderRebooting.
         */
        public static final class WakingUpReader extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public WakingUpReader(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WakingUpReader";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * WaitingReaderTurnedOn holds a set of reader id strings and a long timeout. The unit of
         * the timeout is not fixed by this class.
         */
        public static final class WaitingReaderTurnedOn extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Set<String> readerIds;
            private final long timeout;
            private final TransactionParams params;

            /**
             * readerIds comes before timeout. The set is stored as given, without a copy, so it is
             * the same object the caller passed.
             */
            public WaitingReaderTurnedOn(TransactionContext context, PaymentSession session, Set<String> readerIds, long timeout, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.readerIds = readerIds;
                this.timeout = timeout;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WaitingReaderTurnedOn";
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            public final long getTimeout() {
                return this.timeout;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * WaitingReaderConnected has the same fields and constructor order as
         * WaitingReaderTurnedOn, and only its class and toString text differ.
         */
        public static final class WaitingReaderConnected extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Set<String> readerIds;
            private final long timeout;
            private final TransactionParams params;

            public WaitingReaderConnected(TransactionContext context, PaymentSession session, Set<String> readerIds, long timeout, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.readerIds = readerIds;
                this.timeout = timeout;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "WaitingReaderConnected";
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }

            public final long getTimeout() {
                return this.timeout;
            }
        }

        /**
         * ReservingReader carries the reader id set without a timeout, beside the shared context,
         * session and params.
         */
        public static final class ReservingReader extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final Set<String> readerIds;
            private final TransactionParams params;

            public ReservingReader(TransactionContext context, PaymentSession session, Set<String> readerIds, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.readerIds = readerIds;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "ReservingReader";
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * This State2.SelectReader has no session or params, only the context, the AvailableReader
         * list and the id set. It shares its simple name with Action.SelectReader, which carries
         * one reader id string.
         */
        public static final class SelectReader extends Transaction.State2 {
            private final TransactionContext context;
            private final List<AvailableReader> readers;
            private final Set<String> readerIds;

            public SelectReader(TransactionContext context, List<AvailableReader> readers, Set<String> readerIds) {
                super();
                this.context = context;
                this.readers = readers;
                this.readerIds = readerIds;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public final List<AvailableReader> getReaders() {
                return this.readers;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            public String toString() {
                return "SelectReader";
            }
        }

        /**
         * NoReaderAvailable keeps the context and the id set but no reader list, unlike
         * SelectReader.
         */
        public static final class NoReaderAvailable extends Transaction.State2 {
            private final TransactionContext context;
            private final Set<String> readerIds;

            public NoReaderAvailable(TransactionContext context, Set<String> readerIds) {
                super();
                this.context = context;
                this.readerIds = readerIds;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            public String toString() {
                return "NoReaderAvailable";
            }
        }

        /**
         * LoadingReaders carries the same two values as NoReaderAvailable; its getter order
         * differs but its fields do not.
         */
        public static final class LoadingReaders extends Transaction.State2 {
            private final TransactionContext context;
            private final Set<String> readerIds;

            public LoadingReaders(TransactionContext context, Set<String> readerIds) {
                super();
                this.context = context;
                this.readerIds = readerIds;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "LoadingReaders";
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }
        }

        /**
         * LoadingPaymentInfo carries only the TransactionRequest, the type Action.Start carries.
         * It has no TransactionContext, session or params.
         */
        public static final class LoadingPaymentInfo extends Transaction.State2 {
            private final TransactionRequest request;

            public LoadingPaymentInfo(TransactionRequest request) {
                super();
                this.request = request;
            }

            public String toString() {
                return "LoadingPaymentInfo";
            }

            public final TransactionRequest getRequest() {
                return this.request;
            }
        }

        /**
         * CheckingRequirements has the same single request field as LoadingPaymentInfo.
         */
        public static final class CheckingRequirements extends Transaction.State2 {
            private final TransactionRequest request;

            public CheckingRequirements(TransactionRequest request) {
                super();
                this.request = request;
            }

            public String toString() {
                return "CheckingRequirements";
            }

            public final TransactionRequest getRequest() {
                return this.request;
            }
        }

        /**
         * This State2.RequirementsDenied keeps the request together with a list of Reader values,
         * the element type of Action.RequirementsDenied's list.
         */
        public static final class RequirementsDenied extends Transaction.State2 {
            private final TransactionRequest request;
            private final List<Reader> requirements;

            public RequirementsDenied(TransactionRequest request, List<? extends Reader> requirements) {
                super();
                this.request = request;
                // The unchecked cast stores the caller's list itself, so the state and the caller
                // share one list.
                this.requirements = (List<Reader>) requirements;
            }

            public String toString() {
                return "RequirementsDenied";
            }

            public final TransactionRequest getRequest() {
                return this.request;
            }

            public final List<Reader> getRequirements() {
                return this.requirements;
            }
        }

        /**
         * Failed keeps the TransactionRequest and a PaymentError but no context or session, so
         * values that only the context-bearing states hold cannot be read from it.
         */
        public static final class Failed extends Transaction.State2 {
            private final TransactionRequest request;
            private final PaymentError error;

            public Failed(TransactionRequest request, PaymentError error) {
                super();
                this.request = request;
                this.error = error;
            }

            /**
             * Only the name is printed, so the PaymentError does not appear when this state is
             * logged; read it through getError instead.
             */
            public String toString() {
                return "Failed";
            }

            public final TransactionRequest getRequest() {
                return this.request;
            }

            public final PaymentError getError() {
                return this.error;
            }
        }

        /**
         * Canceling holds the three shared values, like Initializing and Preparing.
         */
        public static final class Canceling extends Transaction.State2 {
            private final TransactionContext context;
            private final PaymentSession session;
            private final TransactionParams params;

            public Canceling(TransactionContext context, PaymentSession session, TransactionParams params) {
                this.context = context;
                this.session = session;
                this.params = params;
            }

            public final TransactionContext getContext() {
                return this.context;
            }

            public String toString() {
                return "Canceling";
            }

            public final TransactionParams getParams() {
                return this.params;
            }

            public final PaymentSession getSession() {
                return session;
            }
        }

        /**
         * Initial has no fields. Its private constructor makes INSTANCE the only object, so state
         * == Initial.INSTANCE is a valid test.
         */
        public static final class Initial extends Transaction.State2 {
            public static final Transaction.State2.Initial INSTANCE = new Transaction.State2.Initial();

            private Initial() {
                super();
            }

            public String toString() {
                return "Initial";
            }
        }

        /**
         * Because this constructor is private, classes outside Transaction cannot extend State2.
         */
        private State2() {
        }
    }

    /**
     * Action is closed the same way as State2: its only constructor is private, so only the
     * subclasses nested here exist. Actions without data are single INSTANCE objects, and the
     * others carry one to three final fields.
     */
    public abstract static class Action {
        /**
         * Cancel has no fields, so one shared INSTANCE serves every dispatch, and an identity test
         * against Cancel.INSTANCE is valid.
         */
        public static final class Cancel extends Transaction.Action {
            public static final Transaction.Action.Cancel INSTANCE = new Transaction.Action.Cancel();

            private Cancel() {
                super();
            }

            public String toString() {
                return "Cancel";
            }
        }

        /**
         * CancelAccessibilityConfiguration is a field-free singleton like Cancel; its private
         * constructor prevents a second instance.
         */
        public static final class CancelAccessibilityConfiguration extends Transaction.Action {
            public static final Transaction.Action.CancelAccessibilityConfiguration INSTANCE = new Transaction.Action.CancelAccessibilityConfiguration();

            private CancelAccessibilityConfiguration() {
                super();
            }

            public String toString() {
                return "CancelAccessibilityConfiguration";
            }
        }

        /**
         * ConfigureAccessibilityMode carries one AccessibilityConfig, the same type held singly by
         * AccessibilityConfigurationWithConfig and as a list by AccessibilityConfiguration.
         */
        public static final class ConfigureAccessibilityMode extends Transaction.Action {
            private final AccessibilityConfig accessibilityConfig;

            public ConfigureAccessibilityMode(AccessibilityConfig accessibilityConfig) {
                super();
                this.accessibilityConfig = accessibilityConfig;
            }

            public String toString() {
                return "ConfigureAccessibilityMode";
            }

            public final AccessibilityConfig getAccessibilityConfig() {
                return this.accessibilityConfig;
            }
        }

        /**
         * SelectAccessibilityMode carries one AccessibilityMode, the element type of PresentCard's
         * card options.
         */
        public static final class SelectAccessibilityMode extends Transaction.Action {
            private final AccessibilityMode accessibilityMode;

            public SelectAccessibilityMode(AccessibilityMode accessibilityMode) {
                super();
                this.accessibilityMode = accessibilityMode;
            }

            public String toString() {
                return "SelectAccessibilityMode";
            }

            public final AccessibilityMode getAccessibilityMode() {
                return this.accessibilityMode;
            }
        }

        /**
         * SelectPaymentsApp carries an int index. There is no bounds check in this class, so a
         * negative value is stored as given.
         */
        public static final class SelectPaymentsApp extends Transaction.Action {
            private final int appIndex;

            public SelectPaymentsApp(int appIndex) {
                super();
                this.appIndex = appIndex;
            }

            public String toString() {
                return "SelectPaymentsApp";
            }

            public final int getAppIndex() {
                return this.appIndex;
            }
        }

        /**
         * RequirementsGranted is a field-free singleton; its counterpart, RequirementsDenied,
         * carries the Reader list.
         */
        public static final class RequirementsGranted extends Transaction.Action {
            public static final Transaction.Action.RequirementsGranted INSTANCE = new Transaction.Action.RequirementsGranted();

            private RequirementsGranted() {
                super();
            }

            public String toString() {
                return "RequirementsGranted";
            }
        }

        /**
         * This Action.RequirementsDenied shares its name with the State2 class of the same name;
         * both hold Reader lists, but only the state also keeps the request.
         */
        public static final class RequirementsDenied extends Transaction.Action {
            private final List<Reader> requirements;

            public RequirementsDenied(List<? extends Reader> requirements) {
                super();
                this.requirements = (List<Reader>) requirements;
            }

            public String toString() {
                // The list is concatenated through its toString. For a standard java.util list
                // this gives nested brackets, for example "RequirementsDenied [[r1, r2]]" for two
                // readers.
                return "RequirementsDenied [" + this.requirements + ']';
            }

            public final List<Reader> getRequirements() {
                return this.requirements;
            }
        }

        /**
         * UpdateReaderState wraps one ReaderState. Its toString includes that state's toString, or
         * "null" when the field is null.
         */
        public static final class UpdateReaderState extends Transaction.Action {
            private final ReaderState readerState;

            public UpdateReaderState(ReaderState readerState) {
                super();
                this.readerState = readerState;
            }

            public String toString() {
                return "UpdateReaderState [" + this.readerState + ']';
            }

            public final ReaderState getReaderState() {
                return this.readerState;
            }
        }

        /**
         * UploadSignature carries the Signature, the same type that the UploadingSignature state
         * holds.
         */
        public static final class UploadSignature extends Transaction.Action {
            private final Signature signature;

            public UploadSignature(Signature signature) {
                super();
                this.signature = signature;
            }

            public String toString() {
                return "UploadSignature";
            }

            public final Signature getSignature() {
                return this.signature;
            }
        }

        /**
         * SelectGratuity carries the gratuity choice with a primitive long amount, which cannot be
         * null, unlike the boxed Long in the SelectingGratuity state.
         */
        public static final class SelectGratuity extends Transaction.Action {
            private final long amount;
            private final Gratuity gratuity;
            private final boolean enabled;

            /**
             * The argument order is amount, gratuity, enabled, so new SelectGratuity(500L, g,
             * true) stores amount=500, gratuity=g and enabled=true.
             */
            public SelectGratuity(long amount, Gratuity gratuity, boolean enabled) {
                super();
                this.amount = amount;
                this.gratuity = gratuity;
                this.enabled = enabled;
            }

            public final boolean getEnabled() {
                return this.enabled;
            }

            public String toString() {
                return "SelectGratuity";
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            public final long getAmount() {
                return this.amount;
            }
        }

        /**
         * Action.SelectReader carries one reader id string. Concatenation prints a null id as
         * "SelectReader [null]" rather than throwing.
         */
        public static final class SelectReader extends Transaction.Action {
            private final String readerId;

            public SelectReader(String readerId) {
                super();
                this.readerId = readerId;
            }

            public String toString() {
                return "SelectReader [" + this.readerId + ']';
            }

            public final String getReaderId() {
                return this.readerId;
            }
        }

        /**
         * Action.SelectInstallment carries the single InstallmentOption that the
         * SelectingInstallment state also holds.
         */
        public static final class SelectInstallment extends Transaction.Action {
            private final InstallmentOption installment;

            public SelectInstallment(InstallmentOption installment) {
                super();
                this.installment = installment;
            }

            public String toString() {
                // Unlike the other actions, this toString calls getCount and getValue on the
                // option, so logging an action built with a null installment throws
                // NullPointerException.
                return "SelectInstallment [" + this.installment.getCount() + ", " + this.installment.getValue() + ']';
            }

            public final InstallmentOption getInstallment() {
                return this.installment;
            }
        }

        /**
         * NotAuthenticated is a field-free singleton; identity comparison with
         * NotAuthenticated.INSTANCE is valid.
         */
        public static final class NotAuthenticated extends Transaction.Action {
            public static final Transaction.Action.NotAuthenticated INSTANCE = new Transaction.Action.NotAuthenticated();

            private NotAuthenticated() {
                super();
            }

            public String toString() {
                return "NotAuthenticated";
            }
        }

        /**
         * AvailableReaders carries the AvailableReader list, the type the SelectReader state
         * exposes through getReaders.
         */
        public static final class AvailableReaders extends Transaction.Action {
            private final List<AvailableReader> readers;

            public AvailableReaders(List<AvailableReader> readers) {
                super();
                this.readers = readers;
            }

            public String toString() {
                // Prints only the size, so three readers give "AvailableReaders [3]". A null list
                // throws NullPointerException here.
                return "AvailableReaders [" + this.readers.size() + ']';
            }

            public final List<AvailableReader> getReaders() {
                return this.readers;
            }
        }

        /**
         * NoPaymentConfig is a field-free singleton, like NotAuthenticated.
         */
        public static final class NoPaymentConfig extends Transaction.Action {
            public static final Transaction.Action.NoPaymentConfig INSTANCE = new Transaction.Action.NoPaymentConfig();

            private NoPaymentConfig() {
                super();
            }

            public String toString() {
                return "NoPaymentConfig";
            }
        }

        /**
         * PaymentInfo wraps a PaymentInfoData. Its toString prints only the name, so the data does
         * not appear in logs.
         */
        public static final class PaymentInfo extends Transaction.Action {
            private final PaymentInfoData paymentInfo;

            public PaymentInfo(PaymentInfoData paymentInfo) {
                super();
                this.paymentInfo = paymentInfo;
            }

            public String toString() {
                return "PaymentInfo";
            }

            public final PaymentInfoData getPaymentInfo() {
                return this.paymentInfo;
            }
        }

        /**
         * Start's field is named config but holds a TransactionRequest, the same type that
         * LoadingPaymentInfo, CheckingRequirements, RequirementsDenied and Failed carry.
         */
        public static final class Start extends Transaction.Action {
            private final TransactionRequest config;

            public Start(TransactionRequest config) {
                super();
                this.config = config;
            }

            public String toString() {
                return "Start";
            }

            public final TransactionRequest getConfig() {
                return this.config;
            }
        }

        /**
         * Because this constructor is private, only the subclasses nested here can extend Action.
         */
        private Action() {
        }
    }

    /**
     * Implementations must also supply the members Parcelable requires, such as writeToParcel and
     * describeContents. The unit of getTimestamp is not fixed by this interface.
     */
    public interface ResultPayload extends Parcelable {
        TransactionReference getReference();

        long getTimestamp();
    }

    /**
     * TransactionFactory is a singleton. Its private constructor leaves INSTANCE, also exposed as
     * Transaction.factory, as the only object.
     */
    public static final class TransactionFactory {
        public static final Transaction.TransactionFactory INSTANCE = new Transaction.TransactionFactory();

        private TransactionFactory() {
        }

        /**
         * Each call creates a new TransactionImpl. It calls EventLoop.Factory.create() and reads
         * TimeProvider.INSTANCE.getTime() once per call, at the moment create runs. The create
         * parameters take gateway before settings, but the call passes settings before gateway, so
         * the two orders must be kept apart when editing either signature.
         */
        public final Transaction create(UUID id, TransactionReference reference, ObservableState<PaymentStatus.Update> readerStates, Gateway gateway, TransactionSettings settings, ReaderDependencies dependencies, Store store, Tracker tracker, ReaderSession readerSession) {
            return new TransactionImpl(id, reference, readerStates, settings, gateway, readerSession, EventLoop.Factory.create(), dependencies, store, tracker, TimeProvider.INSTANCE.getTime());
        }
    }
}
