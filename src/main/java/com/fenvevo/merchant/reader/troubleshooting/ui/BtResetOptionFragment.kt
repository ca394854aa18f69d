/*
 * Shows the Bluetooth reset options for a reader that is passed in as a serialized fragment
 * argument. Dagger fills the injected fields in onCreate. onViewCreated then starts the view
 * model, wires the click listeners and LiveData observers, and registers a receiver for Bluetooth
 * adapter state changes. The view model drives the screen: uiState rebuilds the list and texts,
 * resetBluetoothOnDeviceState decides whether to toggle Bluetooth, open system settings or
 * unregister the receiver, and a navigation event pushes the instructions screen. Adapter on and
 * off broadcasts go back to the view model, and the connect button returns the reader to the
 * calling activity as its result.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.base.common.util.ViewState
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupFragmentBtResetOptionBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase
import com.fenvevo.merchant.reader.usecase.ToggleBluetoothUseCase
import javax.inject.Inject

internal class BtResetOptionFragment :
    Fragment(R.layout.sumup_fragment_bt_reset_option) {

    @Inject
    lateinit var bluetoothHelper: BluetoothHelper
    @Inject
    lateinit var bluetoothStateChangeHelper: BluetoothStateChangeHelper
    @Inject
    lateinit var getBtResetOptionUiModelUseCase: GetBtResetOptionUiModelUseCase
    @Inject
    lateinit var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase
    @Inject
    lateinit var toggleBluetoothUseCase: ToggleBluetoothUseCase

    /**
     * Built lazily because its factory needs the injected use case and helper, which exist only
     * after inject in onCreate.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            BtResetOptionViewModel.Factory(getBtResetOptionUiModelUseCase, bluetoothHelper)
        )[BtResetOptionViewModel::class.java]
    }
    private val binding: SumupFragmentBtResetOptionBinding by viewBinding(SumupFragmentBtResetOptionBinding::bind)
    private val bluetoothStateChangeReceiver = BluetoothStateChangeReceiver()
    /**
     * Key must match the one written in newInstance; a missing or wrongly typed argument throws
     * IllegalArgumentException on first access.
     */
    private val troubleshootedReader by lazy {
        (arguments?.get("TROUBLESHOOTED_READER_ARG") as? TroubleshootedReader)
            ?: throw IllegalArgumentException("Missing TROUBLESHOOTED_READER_ARG key")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the lateinit fields before anything can read them, including the lazy viewModel
        // and the adapter built in handleUiState.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated; the receiver may already be gone after a
        // Success state, which the catch in unregisterReceiver absorbs.
        unregisterReceiver()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.init(
            troubleshootedReader = troubleshootedReader,
            isTablet = resources.getBoolean(R.bool.isTablet),
        )
        initListeners()
        initObservers()
        registerReceiver()
    }

    private fun registerReceiver() {
        try {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            requireContext().registerReceiver(bluetoothStateChangeReceiver, filter)
        } catch (ignore: IllegalArgumentException) { }
    }

    private fun unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered, so
            // calling this twice is harmless.
            requireContext().unregisterReceiver(bluetoothStateChangeReceiver)
        } catch (ignore: IllegalArgumentException) { }
    }

    private fun handleUiState(uiModel: BtResetOptionUiState) = with(binding) {
        rvResetOption.apply {
            // A new adapter is created on each uiState emission, so the reset flag it captures
            // always matches the latest model; option clicks go to the view model.
            adapter = BtResetOptionAdapter(
                getReaderMarketingNameUseCase = getReaderMarketingNameUseCase,
                readerType = troubleshootedReader.readerType,
                hasBluetoothOnDeviceBeenReset = uiModel.btResetOptionUiModel.hasBluetoothOnDeviceBeenReset,
                onApplyTroubleshooting = viewModel::onBtResetOptionClicked
            ).apply {
                submitList(uiModel.btResetOptionUiModel.resetOptions)
            }
            setHasFixedSize(true)
        }
        // Title and description are string resource ids, resolved to text here.
        tvTitle.text = requireContext().getString(uiModel.btResetOptionUiModel.title)
        tvDescription.text = requireContext().getString(uiModel.btResetOptionUiModel.description)
    }

    private fun handleErrorState() {
        // Reached on an Error state: the user is sent to the system Bluetooth settings to toggle
        // it by hand.
        startActivity(
            Intent().apply {
                action = Settings.ACTION_BLUETOOTH_SETTINGS
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
    }

    private fun handleResetBluetoothOnDevice() {
        // Re-registers first because a Success state unregisters the receiver, and the
        // STATE_OFF/STATE_ON broadcasts caused by the toggle must still reach the view model.
        registerReceiver()

        val result = toggleBluetoothUseCase()
        viewModel.onToggleBluetoothResult(
            isSuccessful = result,
            troubleshootedReader = troubleshootedReader,
            isTablet = resources.getBoolean(R.bool.isTablet)
        )
    }

    private fun initListeners() = with(binding) {
        // All three header icons close the activity without setting a result.
        headerBar.binding.navigationIcon.setOnClickListener {
            requireActivity().finish()
        }
        headerBar.binding.chevronNavigationIcon.setOnClickListener {
            requireActivity().finish()
        }
        headerBar.binding.homeNavigationIcon.setOnClickListener {
            requireActivity().finish()
        }
        btnConnect.setOnClickListener {
            Intent().apply {
                putExtra("EXTRA_TROUBLESHOOTED_READER", troubleshootedReader)
                putExtra("EXTRA_ATTEMPT_CONNECTION", true)
                requireActivity().run {
                    // Inside run, this is the activity, so this@apply is needed to pass the Intent
                    // holding the reader and the connection-attempt flag.
                    setResult(Activity.RESULT_OK, this@apply)
                    finish()
                }
            }
        }
    }

    private fun initObservers() {
        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.uiState.observe(viewLifecycleOwner) { uiModel ->
            handleUiState(uiModel)
        }
        // Loading toggles Bluetooth, Error opens settings, and Success stops listening for adapter
        // changes.
        viewModel.resetBluetoothOnDeviceState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.Error -> handleErrorState()
                is ViewState.Loading -> handleResetBluetoothOnDevice()
                is ViewState.Success -> unregisterReceiver()
            }
        }
        // The cast assumes the host activity is ReaderTroubleshootingActivity; the instructions
        // screen goes on the back stack so Back returns here.
        viewModel.navigateToReaderResetInstruction.observe(viewLifecycleOwner) {
            (requireActivity() as ReaderTroubleshootingActivity).showFragment(
                fragment = BluetoothResetInstructionsFragment.newInstance(troubleshootedReader),
                addToBackStack = true
            )
        }
    }

    inner class BluetoothStateChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Defaults to ERROR, so a missing extra matches neither branch; intermediate
                    // states such as turning on or off are also ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> {
                            // As an inner class, the receiver reads the fragment's reader argument
                            // and resources directly.
                            viewModel.onBluetoothAdapterStateOn(
                                troubleshootedReader,
                                resources.getBoolean(R.bool.isTablet),
                            )
                        }
                        BluetoothAdapter.STATE_OFF -> { viewModel.onBluetoothAdapterStateOff() }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Stores the reader under the key that troubleshootedReader reads back.
         */
        fun newInstance(troubleshootedReader: TroubleshootedReader) =
            BtResetOptionFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        "TROUBLESHOOTED_READER_ARG",
                        troubleshootedReader
                    )
                }
            }
    }
}
