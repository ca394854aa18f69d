/*
 * Shows the failed-transaction screen and passes its dismiss button to a view model. Dagger fills
 * the factory in onAttach, the view model is built lazily from that factory on first use, and
 * onViewCreated wires the button and adjusts the activity layout.
 */
package com.fenvevo.txresult.failed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.databinding.FragmentTransactionFailedBinding
import com.fenvevo.txresult.util.adjustLayout
import javax.inject.Inject

class TransactionFailedFragment :
    TransactionResultFragment(R.layout.fragment_transaction_failed) {

    @Inject
    lateinit var viewModelFactory: TransactionFailedViewModel.TransactionFailedViewModelFactory
    private val binding by viewBinding(FragmentTransactionFailedBinding::bind)
    /**
     * Lazy, so the factory is only read after onAttach has injected it; ViewModelProvider hands
     * back the same instance across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TransactionFailedViewModel::class.java)
    }

    private fun setupViews() = with(binding) {
        btnDismiss.setOnClickListener { viewModel.dismiss() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before viewModel is first touched, or the lateinit factory throws
        // UninitializedPropertyAccessException.
        TxResultDaggerHandler.txResultInternalComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        requireActivity().adjustLayout()
    }
}
