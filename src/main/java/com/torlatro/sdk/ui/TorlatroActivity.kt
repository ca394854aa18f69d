package com.torlatro.sdk.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.cyridor.dispatch.R
import com.torlatro.sdk.features.Action
import navigation.NavView
import permissions.requirements.RequirementsFragment

/**
 * Hosts one SDK action: shows its requirements first, then the feature's screen for the action,
 * and hands the flow's result back to the caller under "TorlatroSDKActivity::Result".
 */
class TorlatroActivity : AppCompatActivity() {

    private val viewModel: TorlatroViewModel by viewModels {
        TorlatroViewModel.TorlatroViewModelFactory(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.torlatro_activity_container })

        if (!viewModel.isActionValid()) {
            finish()
            return
        }
        if (viewModel.lockOrientation(false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        supportFragmentManager.setFragmentResultListener(RequirementsFragment.RESULT_TAG, this) { _, bundle ->
            if (bundle.getInt(RequirementsFragment.RESULT_EXTRA_CODE) == RequirementsFragment.RESULT_PREREQUISITES_FULFILLED) {
                viewModel.loadScreen()
            } else {
                viewModel.finish(TorlatroResult.Cancelled)
            }
        }
        viewModel.stateLiveData.observe(this) { navView -> navView?.let(::show) }
        viewModel.resultLiveData.observe(this) { result ->
            if (result is TorlatroResult.Cancelled) {
                setResult(RESULT_CANCELED, Intent().putExtra(RESULT_EXTRA, result))
            } else {
                setResult(RESULT_OK, Intent().putExtra(RESULT_EXTRA, result))
            }
        }
        viewModel.finishedLiveData.observe(this) { finished -> if (finished) finish() }

        // After a re-creation the fragment manager restores the shown screen itself.
        if (savedInstanceState == null) {
            viewModel.loadPrerequisites()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.handleNewIntent(intent)
    }

    /** The feature's services (its Bluetooth, readers and location) run while its screens are shown. */
    override fun onStart() {
        super.onStart()
        viewModel.featureConf.start()
    }

    override fun onStop() {
        viewModel.featureConf.stop()
        super.onStop()
    }

    /** The action this activity runs. */
    fun F(): Action = viewModel.action

    private fun show(navView: NavView) {
        if (isFinishing || supportFragmentManager.isStateSaved) return
        val transaction = supportFragmentManager.beginTransaction()
        if (navView.replace) {
            transaction.replace(R.id.torlatro_activity_container, navView.fragment)
        } else {
            transaction.add(R.id.torlatro_activity_container, navView.fragment)
        }
        navView.backstackTag?.let { transaction.addToBackStack(it) }
        transaction.commit()
        // Each screen is shown once; a re-created activity must not show it again.
        viewModel.stateLiveData.value = null
    }

    private companion object {
        const val RESULT_EXTRA = "TorlatroSDKActivity::Result"
    }
}
