/*
 * Shows Bluetooth setup instructions for a reader that is being troubleshot. From this screen the
 * merchant can retry the connection or open a support page. The reader arrives as a fragment
 * argument and is passed to the view model once the view exists. Each Success state redraws the
 * screen, and any other state closes it. Support clicks go to the view model, which emits a URL
 * that opens in-app or in a Chrome tab. Connect hands the reader back to the host activity as its
 * result.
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
import androidx.core.os.bundleOf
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
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase
import com.fenvevo.merchant.reader.webview.ReaderWebViewActivity
import javax.inject.Inject

internal class BluetoothSetupInstructionsFragment :
    Fragment(R.layout.sumup_fragment_bluetooth_setup_instructions) {

    private val binding: SumupLayoutBluetoothHelpInstructionsBinding by viewBinding(
        SumupLayoutBluetoothHelpInstructionsBinding::bind,
    )

    @Inject
    lateinit var getBluetoothSetupInstructionsUiModelUseCase: GetBluetoothSetupInstructionsUiModelUseCase

    @Inject
    lateinit var getBaseSupportUrlByCountryUseCase: GetBaseSupportUrlByCountryUseCase

    @Inject
    lateinit var appConfigProvider: ConfigProvider

    @Inject
    lateinit var webUtil: WebUtil

    /**
     * Built on first access by a factory that holds the two injected use cases, so it must not be
     * read before onCreate has run injection. ViewModelProvider returns the same instance to this
     * fragment when its view is recreated.
     */
    private val viewModel: BluetoothSetupInstructionsViewModel by lazy {
        val factory = BluetoothSetupInstructionsViewModel.Factory(
            getBluetoothSetupInstructionsUiModelUseCase,
            getBaseSupportUrlByCountryUseCase,
        )
        ViewModelProvider(this, factory)[BluetoothSetupInstructionsViewModel::class.java]
    }

    /**
     * Read once from the arguments. It throws if there is no bundle, no key, or a value that is
     * not a TroubleshootedReader. newInstance stores the reader under this same key.
     */
    private val troubleshootedReader: TroubleshootedReader by lazy {
        val key = "TROUBLESHOOTED_READER_ARG"
        arguments?.get(key) as? TroubleshootedReader
            ?: throw IllegalArgumentException("Missing $key key")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are set before any later
        // lifecycle step reads them.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initObservers()

        // Starts producing the state for this reader, which the uiState observer then renders.
        viewModel.init(troubleshootedReader)
    }

    private fun closeFragment() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Each Success replaces the adapter, title, reader image and software-update visibility with
     * values from the model. It then underlines and bolds the notify text across its whole current
     * length.
     */
    private fun handleUiState(uiState: BluetoothSetupInstructionsUiState) {
        val bluetoothSetupInstructionsUiModel = uiState.bluetoothSetupInstructionsUiModel
        val instructionsAdapter = InstructionsAdapter()
        instructionsAdapter.submitList(bluetoothSetupInstructionsUiModel.instructions)
        with(binding.rvInstruction) {
            adapter = instructionsAdapter
            setHasFixedSize(true)
        }
        binding.tvHelpTitle.text = getString(bluetoothSetupInstructionsUiModel.title)
        binding.ivReaderIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                bluetoothSetupInstructionsUiModel.readerImg,
            ),
        )
        binding.groupSoftwareUpdate.isVisible = bluetoothSetupInstructionsUiModel.couldRequireSoftwareUpdate
        binding.tvNotifyAction.run {
            text = SpannableString(binding.tvNotifyAction.text).apply {
                setSpan(
                    UnderlineSpan(),
                    0,
                    binding.tvNotifyAction.text.length,
                    0,
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    binding.tvNotifyAction.text.length,
                    0,
                )
            }
        }
    }

    private fun initListener() {
        binding.headerBar.run {
            binding.navigationIcon.setOnClickListener { closeFragment() }
            binding.chevronNavigationIcon.setOnClickListener { closeFragment() }
            binding.homeNavigationIcon.setOnClickListener { closeFragment() }
        }
        // Returns RESULT_OK to whoever started the host activity, along with the reader and a true
        // attempt-connection flag. It then finishes the activity itself, not just this fragment.
        binding.btnConnect.setOnClickListener {
            val resultIntent = Intent().apply {
                putExtra("EXTRA_TROUBLESHOOTED_READER", troubleshootedReader)
                putExtra("EXTRA_ATTEMPT_CONNECTION", true)
            }
            requireActivity().apply {
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        binding.tvNotifyAction.setOnClickListener {
            viewModel.onSupportClicked()
        }
    }

    private fun initObservers() {
        viewModel.uiState.observe(viewLifecycleOwner) {
            // Only Success renders. Every other ViewState closes the screen through the back-press
            // dispatcher.
            when (it) {
                is ViewState.Success -> handleUiState(it.data)
                else -> closeFragment()
            }
        }

        // A URL opens only when getContentIfNotHandled returns non-null; otherwise nothing opens.
        viewModel.openSupportPageEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { supportUrl ->
                val supportPageUri = Uri.parse(supportUrl)
                openSupportPage(supportPageUri)
            }
        }
    }

    private fun openSupportPage(uri: Uri) {
        // Register app builds open the page in the in-app web view activity, and all other builds
        // use a Chrome tab through WebUtil.
        if (appConfigProvider.isRegisterApp) {
            val intent = ReaderWebViewActivity.getIntent(requireActivity().baseContext, uri)
            requireActivity().startActivity(intent)
        } else {
            webUtil.openChromeTab(requireActivity(), uri)
        }
    }

    companion object {
        /**
         * Stores the reader as a Serializable under the key that troubleshootedReader reads. A
         * fragment created any other way throws on that lookup.
         */
        fun newInstance(troubleshootedReader: TroubleshootedReader) =
            BluetoothSetupInstructionsFragment().apply {
                val bundle = bundleOf().apply {
                    putSerializable("TROUBLESHOOTED_READER_ARG", troubleshootedReader)
                }
                arguments = bundle
            }
    }
}
