/*
 * Wires the transaction result screens: a factory takes a Context and the outer TxResultComponent,
 * and the resulting component injects a view-model factory into the failed or success fragment.
 * Each injection builds its object graph anew from the outer component's provision methods, with
 * no caching, so two injections get distinct view-model factories and use cases. Besides the API,
 * the success path needs the printer API, permission utils, event bus wrapper, dispatcher provider
 * and failure reason mapper.
 */
package com.fenvevo.txresult.di.dagger;

import android.content.Context;

import com.fenvevo.txresult.api.di.dagger.TxResultComponent;
import com.fenvevo.txresult.failed.TransactionFailedFragment;
import com.fenvevo.txresult.failed.TransactionFailedFragment_MembersInjector;
import com.fenvevo.txresult.failed.TransactionFailedViewModel;
import com.fenvevo.txresult.success.TransactionSuccessFragment;
import com.fenvevo.txresult.success.TransactionSuccessFragment_MembersInjector;
import com.fenvevo.txresult.success.TransactionSuccessViewModel;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase;

import dagger.internal.Preconditions;

public final class DaggerTxResultInternalComponent {
    private DaggerTxResultInternalComponent() {
        // no-op
    }

    public static TxResultInternalComponent.Factory factory() {
        return new Factory();
    }

    public static final class Factory implements TxResultInternalComponent.Factory {
        private Factory() {
            // no-op
        }

        @Override
        public TxResultInternalComponent create(Context context, TxResultComponent txResultComponent) {
            // Both arguments are required; a null one throws NullPointerException here instead of
            // later during injection.
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(txResultComponent);
            return new TxResultInternalComponentImpl(txResultComponent, context);
        }
    }

    /**
     * Holds the outer component and the context for the component's lifetime; all graph building
     * reads from these two fields.
     */
    public static final class TxResultInternalComponentImpl implements TxResultInternalComponent {
        private final TxResultComponent txResultComponent;

        private final TxResultInternalComponentImpl txResultInternalComponentImpl = this;

        private final Context context;

        private TxResultInternalComponentImpl(TxResultComponent txResultComponentParam, Context contextParam) {
            txResultComponent = txResultComponentParam;
            context = contextParam;
        }

        @Override
        public void inject(TransactionFailedFragment receiver) {
            injectTransactionFailedFragment(receiver);
        }

        @Override
        public void inject(TransactionSuccessFragment receiver) {
            injectTransactionSuccessFragment(receiver);
        }

        private TransactionFailedFragment injectTransactionFailedFragment(
                TransactionFailedFragment instance) {
            TransactionFailedFragment_MembersInjector.injectViewModelFactory(instance, transactionFailedViewModelFactory());
            return instance;
        }

        private TransactionSuccessFragment injectTransactionSuccessFragment(
                TransactionSuccessFragment instance) {
            TransactionSuccessFragment_MembersInjector.injectViewModelFactory(instance, transactionSuccessViewModelFactory());
            return instance;
        }

        /**
         * The failed screen needs only the API; checkNotNullFromComponent throws if the outer
         * component returns null for it.
         */
        private TransactionFailedViewModel.TransactionFailedViewModelFactory transactionFailedViewModelFactory() {
            return new TransactionFailedViewModel.TransactionFailedViewModelFactory(Preconditions.checkNotNullFromComponent(txResultComponent.txResultApi()));
        }

        private TransactionSuccessViewModel.TransactionSuccessViewModelFactory transactionSuccessViewModelFactory() {
            // Setup printing is built before print receipt, and setupPrintingUseCase makes its own
            // PrintReceiptUseCase, so one success factory holds two separate PrintReceiptUseCase
            // instances.
            return new TransactionSuccessViewModel.TransactionSuccessViewModelFactory(Preconditions.checkNotNullFromComponent(txResultComponent.txResultApi()), setupPrintingUseCase(), printReceiptUseCase(), Preconditions.checkNotNullFromComponent(txResultComponent.failureReasonStringMapper()));
        }

        /**
         * The context stored at creation is passed in; each call fetches the printer API,
         * permission utils, event bus wrapper and dispatcher provider again from the outer
         * component.
         */
        private PrintReceiptUseCase printReceiptUseCase() {
            return new PrintReceiptUseCase(context, Preconditions.checkNotNullFromComponent(txResultComponent.printerApi()), Preconditions.checkNotNullFromComponent(txResultComponent.permissionUtils()), Preconditions.checkNotNullFromComponent(txResultComponent.eventBusWrapper()), Preconditions.checkNotNullFromComponent(txResultComponent.coroutinesDispatcherProvider()));
        }

        /**
         * Takes the printer API and dispatcher provider from the same outer component as
         * printReceiptUseCase, and builds a new PrintReceiptUseCase on each call.
         */
        private SetupPrintingUseCase setupPrintingUseCase() {
            return new SetupPrintingUseCase(Preconditions.checkNotNullFromComponent(txResultComponent.printerApi()), printReceiptUseCase(), Preconditions.checkNotNullFromComponent(txResultComponent.coroutinesDispatcherProvider()));
        }
    }
}
