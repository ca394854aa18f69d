/*
 * Shows the result screen for a successful transaction and forwards taps to a view model.
 * newInstance stores the screen data in the arguments. onAttach injects the view model factory.
 * onViewCreated then wires the click listeners, starts collecting state and events, and passes the
 * stored data to the view model before asking it to set up printing. Each new state redraws the
 * amount, the details line, the print button and the notification.
 */
package com.fenvevo.txresult.success

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.databinding.FragmentTransactionSuccessBinding
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.util.adjustLayout
import javax.inject.Inject
import kotlinx.coroutines.launch

internal class TransactionSuccessFragment : TransactionResultFragment(R.layout.fragment_transaction_success) {

    @Inject
    lateinit var viewModelFactory: TransactionSuccessViewModel.TransactionSuccessViewModelFactory

    private val binding by viewBinding(FragmentTransactionSuccessBinding::bind)

    companion object {
        private const val SCREEN_DATA = "screen_data"

        fun newInstance(transactionSuccessScreenData: TransactionSuccessScreenData) =
            TransactionSuccessFragment().apply {
                arguments = bundleOf(
                    SCREEN_DATA to transactionSuccessScreenData,
                )
            }
    }

    /**
     * Lazy, so the provider is not built until the injected factory is present.
     */
    private val viewModel: TransactionSuccessViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TransactionSuccessViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injecting here, before any view callback, makes the factory ready for the lazy
        // viewModel.
        TxResultDaggerHandler.txResultInternalComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupObservers()

        requireActivity().adjustLayout()

        // The data comes from the arguments that newInstance stores. requireArguments throws if no
        // arguments were set, and a missing entry reaches the view model as null.
        viewModel.updateScreenData(requireArguments().getParcelable<TransactionSuccessScreenData>(SCREEN_DATA))
        viewModel.handlePrintingSetup()
    }

    private fun setupViews() {
        with(binding.notificationAndButtons) {
            btnDone.setOnClickListener { viewModel.dismiss() }
            btnPrint.setOnClickListener { viewModel.printReceipt() }
            toastNotification.setOnDismissClickedListener { viewModel.notificationDismissed() }
        }
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // Both collectors run side by side while the fragment is at least started. They are
            // cancelled on stop and launched again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiState.collect { uiState -> handleNewUiState(uiState) } }
                launch { viewModel.events.collect { uiStateEvent -> handleUiStateEvent(uiStateEvent) } }
            }
        }
    }

    @Suppress("LongMethod")
    private fun handleNewUiState(uiState: TransactionSuccessUiState) {
        with(binding) {
            updateTransactionInfo(uiState)
            updatePrintButton(uiState)
            updateNotification(uiState)
        }
    }

    private fun FragmentTransactionSuccessBinding.updateTransactionInfo(uiState: TransactionSuccessUiState) {
        tvAmount.text = uiState.amount

        // Either show cash info or tip info, but don't show both
        uiState.cashInfo?.let { cashInfo ->
            tvDetails.text = getString(
                R.string.sumup_txresult_cash_result_info,
                cashInfo.cashPaid,
                cashInfo.cashBack,
            )
            tvDetails.isVisible = true
        }
        // When both values are set, this block runs second, so the tip text replaces the cash
        // text.
        uiState.tipInfo?.let { tipInfo ->
            tvDetails.text = getString(
                R.string.sumup_txresult_tip_result_info,
                tipInfo.tipAmount,
            )
            tvDetails.isVisible = true
        }
        // The details line is hidden only here; the two blocks above only ever show it.
        if (uiState.cashInfo == null && uiState.tipInfo == null) {
            tvDetails.isVisible = false
        }
    }

    private fun FragmentTransactionSuccessBinding.updatePrintButton(uiState: TransactionSuccessUiState) {
        with(notificationAndButtons.btnPrint) {
            isVisible = uiState.isPrintButtonVisible
            // While printing, the button is disabled and shows the in-progress label, so a second
            // print can't be started from it.
            isEnabled = !uiState.isCurrentlyPrinting
            text = getString(
                if (uiState.isCurrentlyPrinting) {
                    R.string.sumup_txresult_print_in_progress
                } else {
                    R.string.sumup_txresult_print_receipt
                },
            )
        }
    }

    private fun FragmentTransactionSuccessBinding.updateNotification(uiState: TransactionSuccessUiState) {
        // A null notification changes nothing here, so a toast that is already visible stays
        // visible.
        uiState.notification?.let { notification ->
            with(notificationAndButtons.toastNotification) {
                // With no title, the toast keeps whatever title it already had.
                notification.title?.let { title ->
                    setTitle(getString(title))
                }
                setDescription(getString(notification.message))
                isVisible = true
            }
        }
    }

    private fun handleUiStateEvent(uiStateEvent: TransactionSuccessUiEvent) {
        when (uiStateEvent) {
            TransactionSuccessUiEvent.RequestBluetoothPermissionEvent -> {
                // No action is taken for this event
            }
        }
    }
}
