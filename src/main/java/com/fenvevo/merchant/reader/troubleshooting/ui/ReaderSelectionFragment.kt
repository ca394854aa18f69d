/*
 * Lists the reader types a merchant can pick while troubleshooting, and opens the next step once
 * one is tapped. The injected use cases feed both the view model factory and the list adapter. A
 * tap goes to the view model, which publishes an event; the observer turns that event into a
 * fragment transaction on the hosting activity. The caller passed in the arguments picks the title
 * and is handed on, so the fragment must be created with newInstance.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupFragmentReaderSelectionBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase
import javax.inject.Inject

internal class ReaderSelectionFragment : Fragment(R.layout.sumup_fragment_reader_selection) {

    @Inject
    lateinit var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase

    @Inject
    lateinit var getReaderSelectionIconUseCase: GetReaderSelectionIconUseCase

    @Inject
    lateinit var getTroubleshootedReaderArrayByCountryUseCase: GetTroubleshootedReaderArrayByCountryUseCase

    /**
     * Lazy so the factory is built on first use in onViewCreated, after onCreate has injected the
     * lateinit use case; reading it earlier would throw UninitializedPropertyAccessException.
     */
    private val viewModel: ReaderSelectionViewModel by lazy {
        ViewModelProvider(
            this,
            ReaderSelectionViewModel.Factory(
                getTroubleshootedReaderArrayByCountryUseCase
            )
        )[ReaderSelectionViewModel::class.java]
    }

    private val binding: SumupFragmentReaderSelectionBinding by viewBinding(
        SumupFragmentReaderSelectionBinding::bind
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so every lateinit use case is set before the view model or the
        // adapter reads it.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListeners()
        initObservers()
    }

    /**
     * Read once from the arguments; a missing key or a value of another type throws
     * IllegalArgumentException on first access, which happens in initView when the title is set.
     */
    private val troubleshootingCaller: TroubleshootingCaller by lazy {
        when (val args = arguments?.get(CALLER_ARG)) {
            is TroubleshootingCaller -> {
                args
            }

            else -> {
                throw IllegalArgumentException("Missing $CALLER_ARG key")
            }
        }
    }

    private fun initListeners() {
        // All three header icons do the same thing: plain back navigation.
        binding.headerBar.binding.navigationIcon.setOnClickListener {
            requireActivity().onBackPressed()
        }
        binding.headerBar.binding.chevronNavigationIcon.setOnClickListener {
            requireActivity().onBackPressed()
        }
        binding.headerBar.binding.homeNavigationIcon.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun initObservers() {
        viewModel.troubleshootedReader.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() != null) {
                showNextTroubleshootingStep(event.peekContent())
            }
        }
    }

    private fun initView() {
        val adapter = ReaderSelectionAdapter(getReaderSelectionIconUseCase, getReaderMarketingNameUseCase) {
            viewModel.onReaderSelected(it)
        }

        // The list is built once from resources and is not refreshed while the view exists.
        adapter.submitList(viewModel.getReaderList(resources))
        binding.rvReaderList.adapter = adapter
        binding.rvReaderList.setHasFixedSize(true)

        binding.tvTitle.text = getText(viewModel.getTitle(troubleshootingCaller))
    }

    /**
     * Casts the host, so this only works inside ReaderTroubleshootingActivity; any other host
     * throws ClassCastException.
     */
    private fun showNextTroubleshootingStep(troubleshootedReader: TroubleshootedReader) {
        (requireActivity() as ReaderTroubleshootingActivity).showFragment(
            ReaderNotFoundFragment.newInstance(troubleshootingCaller, troubleshootedReader),
            true
        )
    }

    companion object {
        private const val CALLER_ARG = "CALLER_ARG"

        /**
         * Stores the caller under CALLER_ARG, the key that troubleshootingCaller reads back.
         */
        fun newInstance(caller: TroubleshootingCaller): ReaderSelectionFragment {
            val bundle = Bundle()
            bundle.putSerializable(CALLER_ARG, caller)
            return ReaderSelectionFragment().apply {
                arguments = bundle
            }
        }
    }
}
