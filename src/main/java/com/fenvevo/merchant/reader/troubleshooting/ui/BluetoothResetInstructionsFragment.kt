/*
 * Shows Bluetooth reset steps for one troubleshot reader and lets the merchant retry the
 * connection or open support help. The reader comes in through the arguments bundle from
 * newInstance and is handed to the view model once the view exists. It goes back out in the
 * activity result when Connect is tapped. The view model's uiState drives the screen: a Success
 * fills the list, title, icon and update group, and any other state closes it. Support taps go
 * through the view model, which emits a URL to open.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.base.common.util.ViewState
import com.fenvevo.base.common.util.WebUtil
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupLayoutBluetoothHelpInstructionsBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothResetInstructionsUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase
import com.fenvevo.merchant.reader.webview.ReaderWebViewActivity
import javax.inject.Inject

class BluetoothResetInstructionsFragment : Fragment(R.layout.sumup_fragment_bluetooth_reset_instructions) {

    companion object {
        /**
         * Stores the reader under the same key that troubleshootedReader reads, so a fragment
         * created any other way has no argument and the lazy read throws.
         */
        fun newInstance(troubleshootedReader: TroubleshootedReader): BluetoothResetInstructionsFragment {
            return BluetoothResetInstructionsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        "TROUBLESHOOTED_READER_ARG",
                        troubleshootedReader
                    )
                }
            }
        }
    }

    @Inject
    lateinit var appConfigProvider: ConfigProvider

    @Inject
    lateinit var getBluetoothResetInstructionsUiModelUseCase: GetBluetoothResetInstructionsUiModelUseCase

    @Inject
    lateinit var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase

    @Inject
    lateinit var webUtil: WebUtil

    @Inject
    lateinit var getBaseSupportUrlByCountryUseCase: GetBaseSupportUrlByCountryUseCase

    /**
     * Built lazily from the injected use cases, so it must not be read before onCreate has run the
     * injection.
     */
    private val viewModel: BluetoothResetInstructionsViewModel by lazy {
        ViewModelProvider(
            this,
            BluetoothResetInstructionsViewModel.Factory(
                getBluetoothResetInstructionsUiModelUseCase,
                getReaderMarketingNameUseCase,
                getBaseSupportUrlByCountryUseCase
            )
        ).get(BluetoothResetInstructionsViewModel::class.java)
    }

    private val binding by viewBinding(SumupLayoutBluetoothHelpInstructionsBinding::bind)

    /**
     * Throws if the argument is missing or is not a TroubleshootedReader; it is first read in
     * onViewCreated.
     */
    private val troubleshootedReader by lazy {
        arguments?.get("TROUBLESHOOTED_READER_ARG") as? TroubleshootedReader
            ?: throw IllegalArgumentException("Missing TROUBLESHOOTED_READER_ARG key")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are set before anything
        // reads them.
        DaggerHandler.getReaderComponent().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners and observers are set up before init starts producing state.
        initListener()
        initObservers()
        viewModel.init(troubleshootedReader)
    }

    private fun initListener() {
        with(binding.headerBar.binding) {
            navigationIcon.setOnClickListener { closeFragment() }
            chevronNavigationIcon.setOnClickListener { closeFragment() }
            homeNavigationIcon.setOnClickListener { closeFragment() }
        }
        binding.btnConnect.setOnClickListener {
            // Hands the reader back with the connect flag set and finishes the whole activity, so
            // the caller gets RESULT_OK and decides whether to reconnect.
            val intent = Intent().apply {
                putExtra(
                    "EXTRA_TROUBLESHOOTED_READER",
                    troubleshootedReader
                )
                putExtra("EXTRA_ATTEMPT_CONNECTION", true)
            }
            requireActivity().run {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        binding.tvNotifyAction.setOnClickListener { viewModel.onSupportClicked() }
    }

    private fun initObservers() {
        viewModel.uiState.observe(viewLifecycleOwner) {
            // Any state other than Success closes the screen instead of showing an in-between
            // view.
            when (it) {
                is ViewState.Success -> handleUiState(it.data)
                else -> closeFragment()
            }
        }
        viewModel.openSupportPageEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                val uri = Uri.parse(it)
                openSupportPage(uri)
            }
        }
    }

    private fun handleUiState(uiModel: BluetoothResetInstructionsUiState) {
        val readerInstructionUiModel = uiModel.bluetoothResetInstructionsUiModel
        // A new adapter is built on every Success emission.
        val instructionsAdapter = InstructionsAdapter().apply {
            submitList(readerInstructionUiModel.instructions)
        }

        binding.run {
            rvInstruction.apply {
                adapter = instructionsAdapter
                setHasFixedSize(true)
            }
            // The title resource is a format string filled with the reader's marketing name.
            tvHelpTitle.text = getString(readerInstructionUiModel.title, uiModel.readerMarketingName)
            ivReaderIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    readerInstructionUiModel.readerImg
                )
            )
            groupSoftwareUpdate.isVisible = readerInstructionUiModel.couldRequireSoftwareUpdate

            // Underline and bold cover the whole current text, from index 0 to its length.
            tvNotifyAction.text = SpannableString(binding.tvNotifyAction.text).apply {
                setSpan(
                    UnderlineSpan(),
                    0,
                    binding.tvNotifyAction.text.length,
                    0
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    binding.tvNotifyAction.text.length,
                    0
                )
            }
        }
    }

    private fun openSupportPage(uri: Uri) {
        // Register builds open the page in the app's own web view activity; all other builds open
        // it in a Chrome tab.
        if (appConfigProvider.isRegisterApp) {
            val intent = ReaderWebViewActivity.getIntent(requireActivity().baseContext, uri)
            requireActivity().startActivity(intent)
        } else {
            webUtil.openChromeTab(requireActivity(), uri)
        }
    }

    private fun closeFragment() {
        // Closing goes through the back dispatcher, so it acts the same as a system back press.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
