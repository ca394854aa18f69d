/*
 * Shows the screen for a failed Bluetooth reader connection and ends the hosting activity with a
 * result the caller can read. Dependencies are injected in onCreate, and the view model is built
 * lazily from them. In onViewCreated, listeners and observers are attached before init is called
 * with the reader from the arguments. uiState fills the title, description and image, while
 * openSupportPageEvent opens the support page. Every exit, back press included, goes through
 * closeActivity.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.base.common.util.WebUtil
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupFragmentBtConnectionFailureBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtConnectionFailureUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase
import com.fenvevo.merchant.reader.usecase.GetMobileDeviceTypeUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase
import com.fenvevo.merchant.reader.webview.ReaderWebViewActivity
import javax.inject.Inject

class BtConnectionFailureFragment :
    Fragment(R.layout.sumup_fragment_bt_connection_failure) {

    @Inject
    lateinit var configProvider: ConfigProvider

    @Inject
    lateinit var getBaseSupportUrlByCountryUseCase: GetBaseSupportUrlByCountryUseCase

    @Inject
    lateinit var getBtConnectionFailureUiModelUseCase: GetBtConnectionFailureUiModelUseCase

    @Inject
    lateinit var getMobileDeviceTypeUseCase: GetMobileDeviceTypeUseCase

    @Inject
    lateinit var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase

    @Inject
    lateinit var webUtil: WebUtil

    /**
     * Lazy, so the injected lateinit fields are read only on first use in onViewCreated, after
     * onCreate has injected them; earlier access would throw UninitializedPropertyAccessException.
     */
    private val viewModel: BtConnectionFailureViewModel by lazy {
        ViewModelProvider(
            this,
            BtConnectionFailureViewModel.Factory(
                configProvider,
                getReaderMarketingNameUseCase,
                getMobileDeviceTypeUseCase,
                getBaseSupportUrlByCountryUseCase,
            ),
        )[BtConnectionFailureViewModel::class.java]
    }

    private val binding by viewBinding { SumupFragmentBtConnectionFailureBinding.bind(it) }

    /**
     * Read lazily on first use; a missing argument, or one that is not a TroubleshootedReader,
     * throws IllegalArgumentException at that point rather than at construction.
     */
    private val troubleshootedReader by lazy {
        arguments?.get(
            TROUBLESHOOTED_READER_ARG,
        ) as? TroubleshootedReader
            ?: throw IllegalArgumentException("Missing $TROUBLESHOOTED_READER_ARG key")
    }

    /**
     * Enabled from creation, so system back behaves like the header icons and finishes with the
     * completion flag set.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before super.onCreate fills the lateinit fields before any later lifecycle
        // step can reach them.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initListener()
        initObservers()

        viewModel.init(
            troubleshootedReader,
            isTablet = resources.getBoolean(R.bool.isTablet),
        )
    }

    /**
     * Always returns RESULT_OK with the completion flag; extras from additionalExtra are merged
     * in, so the new-setup button yields a result with both flags set to true.
     */
    private fun closeActivity(additionalExtra: Intent? = null) {
        requireActivity().setResult(
            Activity.RESULT_OK,
            Intent()
                .apply {
                    putExtra(EXTRA_TROUBLESHOOTING_FLOW_COMPLETED, true)
                    additionalExtra?.let { putExtras(it) }
                },
        )
        requireActivity().finish()
    }

    /**
     * The device type and the model's title, description and image are resource ids; the title is
     * formatted with the marketing name and the description with the resolved device type string.
     */
    private fun handleUiState(uiState: BtConnectionFailureUiState) = with(binding) {
        val uiModel = uiState.btConnectionFailureUiModel
        val deviceType = getString(uiState.deviceType)
        tvTitle.text = getString(uiModel.title, uiState.readerMarketingName)
        tvDescription.text = getString(uiModel.description, deviceType)
        ivIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                uiModel.readerImg,
            ),
        )
    }

    /**
     * All three header icons close the same way; only btnNewSetup adds the new-setup flag, and
     * support does not close the screen.
     */
    private fun initListener() = with(binding) {
        headerBar.binding.navigationIcon.setOnClickListener {
            closeActivity()
        }
        headerBar.binding.chevronNavigationIcon.setOnClickListener {
            closeActivity()
        }
        headerBar.binding.homeNavigationIcon.setOnClickListener {
            closeActivity()
        }
        btnNewSetup.setOnClickListener {
            closeActivity(Intent().apply { putExtra(EXTRA_NEW_SETUP_REQUIRED, true) })
        }
        btnOpenSupport.setOnClickListener {
            viewModel.onSupportClicked()
        }
        // The callback is added to the activity's dispatcher each time the view is created.
        requireActivity().onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    private fun initObservers() = with(viewModel) {
        uiState.observe(
            viewLifecycleOwner,
        ) {
            handleUiState(it)
        }
        openSupportPageEvent.observe(
            viewLifecycleOwner,
        ) { uriString ->
            uriString.contentIfNotHandled?.let {
                openSupportPage(uri = it.toUri())
            }
        }
    }

    private fun openSupportPage(uri: Uri) {
        // A register app opens the page in the reader web view activity; otherwise WebUtil opens
        // it in a Chrome tab.
        if (configProvider.isRegisterApp) {
            requireActivity().startActivity(
                ReaderWebViewActivity.getIntent(
                    requireActivity().baseContext,
                    uri,
                ),
            )
        } else {
            webUtil.openChromeTab(requireActivity(), uri)
        }
    }

    companion object {
        /**
         * Stores the reader as a Serializable under the key that troubleshootedReader reads back.
         */
        fun newInstance(
            troubleshootedReader: TroubleshootedReader,
        ) = BtConnectionFailureFragment().apply {
            arguments = Bundle().apply {
                putSerializable(TROUBLESHOOTED_READER_ARG, troubleshootedReader)
            }
        }
    }
}

private const val TROUBLESHOOTED_READER_ARG = "TROUBLESHOOTED_READER_ARG"
private const val EXTRA_TROUBLESHOOTING_FLOW_COMPLETED = "EXTRA_TROUBLESHOOTING_FLOW_COMPLETED"
private const val EXTRA_NEW_SETUP_REQUIRED = "EXTRA_NEW_SETUP_REQUIRED"
