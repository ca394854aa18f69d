/*
 * Shows a troubleshooting screen for a card reader that could not be found, then hands the
 * merchant's choice back to the host activity. The fragment reads the caller and reader from its
 * arguments, passes them to the view model in onViewCreated, and redraws itself from each emitted
 * ui state. Connect and new-setup clicks finish the activity with a result intent. A help click
 * goes through the view model and comes back as a one-shot event that opens the Bluetooth
 * instructions screen.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarStyle
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupFragmentReaderNotFoundBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderNotFoundUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase
import javax.inject.Inject

internal class ReaderNotFoundFragment :
    Fragment(R.layout.sumup_fragment_reader_not_found) {

    @Inject
    lateinit var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase

    @Inject
    lateinit var getReaderNotFoundUiModelUseCase: GetReaderNotFoundUiModelUseCase

    /**
     * Built lazily on first use in onViewCreated, after onCreate has injected both use cases.
     * Touching it before injection would throw UninitializedPropertyAccessException from the
     * lateinit fields.
     */
    private val viewModel: ReaderNotFoundViewModel by lazy {
        ViewModelProvider(
            this,
            ReaderNotFoundViewModel.Factory(
                getReaderNotFoundUiModelUseCase,
                getReaderMarketingNameUseCase
            )
        )[ReaderNotFoundViewModel::class.java]
    }

    private val binding by viewBinding(SumupFragmentReaderNotFoundBinding::bind)

    /**
     * Throws IllegalArgumentException on first access if the argument is missing or is not a
     * TroubleshootingCaller, because the safe cast yields null in both cases.
     */
    private val troubleshootingCaller: TroubleshootingCaller by lazy {
        requireNotNull(arguments?.get("CALLER_ARG") as? TroubleshootingCaller) {
            "Missing CALLER_ARG key"
        }
    }

    /**
     * Same rule as the caller: a missing or wrongly typed reader argument fails fast here.
     */
    private val troubleshootedReader: TroubleshootedReader by lazy {
        requireNotNull(arguments?.get("TROUBLESHOOTED_READER_ARG") as? TroubleshootedReader) {
            "Missing TROUBLESHOOTED_READER_ARG key"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the use-case fields are set before any later
        // lifecycle step can reach the view model.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the observers are attached, so the view model already knows the reader and
        // caller when uiState is first delivered.
        viewModel.init(troubleshootedReader, troubleshootingCaller)
        initListeners()
        initObservers()
    }

    /**
     * Resource ids come from the ui model, while the name and serial number fill the format
     * arguments. The description's string must accept the name and then the serial number.
     */
    private fun handleUiState(uiState: ReaderNotFoundUiState) {
        binding.tvTitle.text =
            requireContext().getString(uiState.readerNotFound.title, uiState.readerName)
        binding.tvDescription.text =
            requireContext().getString(
                uiState.readerNotFound.description,
                uiState.readerName,
                uiState.readerSerialNumber
            )
        binding.btnConnect.text =
            requireContext().getString(uiState.readerNotFound.primaryBtnText)
        binding.ivIcon.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), uiState.readerNotFound.readerImg)
        )

        binding.headerBar.setStyle(
            if (uiState.readerNotFound.canNavigateBack)
                SumUpHeaderBarStyle.Navigational else SumUpHeaderBarStyle.Closable
        )

        // Computes your underlined/bold text
        val tvNeedHelpSpannable = SpannableString(binding.tvHelp.text)
        // Underline and bold both span the whole help text, from index 0 to its length, with no
        // flags.
        tvNeedHelpSpannable.setSpan(
            UnderlineSpan(),
            0,
            binding.tvHelp.text.length,
            0
        )
        tvNeedHelpSpannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            binding.tvHelp.text.length,
            0
        )
        binding.tvHelp.text = tvNeedHelpSpannable

        // Invisible keeps the help link's space in the layout, whereas the new-setup button is
        // fully removed when hidden.
        binding.tvHelp.isInvisible = !uiState.readerNotFound.isHelpCtaVisible
        binding.btnNewSetup.isGone = !uiState.readerNotFound.isNewSetupBtnVisible
    }

    private fun initListeners() {
        val headerBar = binding.headerBar
        // All three header icons route to the activity's back dispatcher, so whichever style
        // setStyle picked behaves the same way.
        headerBar.binding.navigationIcon.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        headerBar.binding.chevronNavigationIcon.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        headerBar.binding.homeNavigationIcon.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Returns RESULT_OK with the reader and a flag that asks the caller to retry the
        // connection, then closes the activity.
        binding.btnConnect.setOnClickListener {
            val intent = Intent()
            intent.putExtra("EXTRA_TROUBLESHOOTED_READER", troubleshootedReader)
            intent.putExtra("EXTRA_ATTEMPT_CONNECTION", true)
            requireActivity().apply {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        binding.tvHelp.setOnClickListener {
            viewModel.onHelpClicked(troubleshootedReader)
        }

        // Returns RESULT_OK with only the new-setup flag, so this result carries no reader.
        binding.btnNewSetup.setOnClickListener {
            val intent = Intent()
            intent.putExtra("EXTRA_NEW_SETUP_REQUIRED", true)
            requireActivity().apply {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun initObservers() {
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            handleUiState(uiState)
        }
        viewModel.helpRequestEvent.observe(viewLifecycleOwner) { troubleshootedReaderEvent ->
            if (troubleshootedReaderEvent.getContentIfNotHandled() != null) {
                showConnectionHelpScreen(troubleshootedReaderEvent.peekContent())
            }
        }
    }

    private fun showConnectionHelpScreen(troubleshootedReader: TroubleshootedReader) {
        (requireActivity() as ReaderTroubleshootingActivity).showFragment(
            BluetoothSetupInstructionsFragment.newInstance(troubleshootedReader),
            true
        )
    }

    companion object {
        fun newInstance(
            caller: TroubleshootingCaller,
            troubleshootedReader: TroubleshootedReader
        ) = ReaderNotFoundFragment().apply {
            // Keys must match the strings the lazy properties read, and both values are stored
            // with putSerializable.
            arguments = Bundle().apply {
                putSerializable("CALLER_ARG", caller)
                putSerializable("TROUBLESHOOTED_READER_ARG", troubleshootedReader)
            }
        }
    }
}
