/*
 * Hosts the reader troubleshooting flow and shows one screen per step. getIntent writes the step,
 * the caller and an optional reader into the launch intent. In onSafeCreate the activity reads
 * them back and hands them to ReaderTroubleshootingViewModel. It then observes the view model's
 * navigation commands and runs each one with itself as the Navigation receiver. The show*Step
 * overrides answer those commands by passing the matching fragment to showFragment.
 */
package com.fenvevo.merchant.reader.troubleshooting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.fenvevo.base.common.ui.SumUpBaseActivity
import com.fenvevo.merchant.reader.databinding.SumupActivityReaderTroubleshootingBinding
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment

class ReaderTroubleshootingActivity : SumUpBaseActivity(), Navigation {

    /**
     * Created on first use through ViewModelProvider scoped to this activity, so the same instance
     * is returned after a configuration change.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(
            ReaderTroubleshootingViewModel::class.java
        )
    }

    /**
     * Required extra: if the key is absent or holds another type, the first read (in onSafeCreate)
     * throws IllegalArgumentException and the screen fails to start.
     */
    private val troubleshootingStep: TroubleshootingStep by lazy {
        intent?.extras?.get(EXTRA_TROUBLESHOOTING_STEP) as? TroubleshootingStep
            ?: throw IllegalArgumentException("Missing $EXTRA_TROUBLESHOOTING_STEP key")
    }

    private val troubleshootingCaller: TroubleshootingCaller by lazy {
        intent?.extras?.get(EXTRA_TROUBLESHOOTING_CALLER) as? TroubleshootingCaller
            ?: throw IllegalArgumentException("Missing $EXTRA_TROUBLESHOOTING_CALLER key")
    }

    /**
     * Optional extra; null when absent, and the view model then starts at reader selection
     * whatever step was requested.
     */
    private val troubleshootedReader: TroubleshootedReader? by lazy {
        intent?.extras?.get(EXTRA_TROUBLESHOOTED_READER) as? TroubleshootedReader
    }

    private lateinit var binding: SumupActivityReaderTroubleshootingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so it is done before the base class's own creation
        // logic runs.
        DaggerHandler.readerComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSafeCreate(savedInstanceState: Bundle?) {
        binding = SumupActivityReaderTroubleshootingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The observer is attached before initTroubleshooting posts its command, so the posted
        // value is delivered to this activity once its lifecycle is active.
        initObserver()
        viewModel.initTroubleshooting(
            troubleshootingStep,
            troubleshootingCaller,
            troubleshootedReader
        )
    }

    private fun initObserver() {
        // Each emitted lambda is invoked with this activity as its Navigation receiver; when
        // contentIfNotHandled is null, nothing runs.
        viewModel.navigationCommand.observe(this) { event ->
            event.contentIfNotHandled?.invoke(this)
        }
    }

    override fun showReaderSelectionStep(caller: TroubleshootingCaller) {
        // Every step handler passes false to showFragment; the handlers differ only in which
        // fragment and arguments they build.
        showFragment(ReaderSelectionFragment.newInstance(caller), false)
    }

    override fun showReaderNotFoundStep(
        caller: TroubleshootingCaller,
        troubleshootedReader: TroubleshootedReader
    ) {
        showFragment(
            ReaderNotFoundFragment.newInstance(caller, troubleshootedReader),
            false
        )
    }

    override fun showBtResetOptionStep(troubleshootedReader: TroubleshootedReader) {
        showFragment(BtResetOptionFragment.newInstance(troubleshootedReader), false)
    }

    override fun showBtConnectionFailureStep(troubleshootedReader: TroubleshootedReader) {
        showFragment(BtConnectionFailureFragment.newInstance(troubleshootedReader), false)
    }

    companion object {

        const val REQUEST_READER_TROUBLESHOOTING = 1005

        private const val EXTRA_TROUBLESHOOTING_STEP = "troubleshooting_step"
        private const val EXTRA_TROUBLESHOOTING_CALLER = "troubleshooting_caller"
        private const val EXTRA_TROUBLESHOOTED_READER = "troubleshooted_reader"

        /**
         * Writes all three extras even when troubleshootedReader is null; reading that extra back
         * with the safe cast then gives null.
         */
        @JvmStatic
        fun getIntent(context: Context, troubleshootingData: TroubleshootingData): Intent {
            val intent = Intent(context, ReaderTroubleshootingActivity::class.java)
            intent.putExtra(EXTRA_TROUBLESHOOTING_STEP, troubleshootingData.step)
            intent.putExtra(EXTRA_TROUBLESHOOTING_CALLER, troubleshootingData.caller)
            intent.putExtra(EXTRA_TROUBLESHOOTED_READER, troubleshootingData.troubleshootedReader)
            return intent
        }

    }

}
