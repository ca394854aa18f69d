/*
 * Runs a QR-code refund screen inside a feature host. It reads the refund action and HTTP client
 * from the host, builds a view model shared with the activity, and swaps child fragments as the
 * view model's state changes. When the view is created, it starts observing the state and then
 * asks the view model to request the refund. The subclass's mapSuccess or mapFailed turns a
 * Success or Failed state into a result that ends the host, and Invalid ends the host with no
 * result.
 */
package com.torlatro.sdk.feature.qrc.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import navigation.BaseFeatureFragment
import com.torlatro.sdk.feature.qrc.QrcAction
import com.torlatro.sdk.feature.qrc.refund.RefundType
import com.torlatro.sdk.ui.TorlatroResult
import errors.FeatureNotFoundException
import okhttp3.OkHttpClient
import loading.LoadingFragment as ActionResetPayment
import nl.QrcFeature
import qrcfeature.R

abstract class AbstractQrcRefundFragment : BaseFeatureFragment() {

    /**
     * This is resolved on first use, so featureHost must already hold a QrcRefund action by then;
     * any other action type throws.
     */
    private val refundActionLazy = lazy { featureHost.action as? QrcAction.QrcRefund ?: throw IllegalArgumentException("The Action must be of type QrcRefund") }
    private val refundAction: QrcAction.QrcRefund get() = refundActionLazy.value

    private val refundType: RefundType
        get() = refundAction.amount.let { if (it < 1) RefundType.Full else RefundType.Partial(it) }

    @Suppress("RemoveExplicitTypeArguments")
    private val featureLazy = lazy<OkHttpClient> {
        try {
            (featureHost.featureConf as QrcFeature).httpClient
        } catch (e: FeatureNotFoundException) {
            throw IllegalArgumentException("The feature can't be found")
        }
    }
    private val feature: OkHttpClient get() = featureLazy.value

    // The view model is shared with the hosting activity
    private val viewModelLazy = activityViewModels<QrcRefundViewModel> {
        // The factory and its arguments are only used when the activity's store has no such view
        // model yet; later fragments get the existing one.
        refundAction.run { QrcRefundViewModel.QrcRefundViewModelFactory(this@AbstractQrcRefundFragment, uuid, refundType, type, refundReason, paymentId, feature) }
    }
    private val viewModel by viewModelLazy

    private val stateObserver = Observer<QrcRefundViewModel.State> { state -> renderState(state) }

    private var currentFragmentName: String? = null

    private fun showFragment(fragment: Fragment) {
        // Skips the transaction when a fragment of the same class is already shown, so going from
        // Loading to Refunding keeps the one loading fragment instead of replacing it.
        if (currentFragmentName == fragment.javaClass.simpleName) return

        childFragmentManager.beginTransaction().apply {
            replace(R.id.container, fragment)
            // The name is only recorded once the transaction commits, so the check above compares
            // against the fragment actually in place.
            runOnCommit { currentFragmentName = fragment.javaClass.simpleName }
        }.commit()
    }

    abstract fun mapSuccess(success: QrcRefundViewModel.State.Success): TorlatroResult
    abstract fun mapFailed(failed: QrcRefundViewModel.State.Failed): TorlatroResult

    private fun showFailed(state: QrcRefundViewModel.State.Failed) {
        featureHost.finish(mapFailed(state))
    }

    private fun showSuccess(state: QrcRefundViewModel.State.Success) {
        featureHost.finish(mapSuccess(state))
    }

    private fun renderState(state: QrcRefundViewModel.State) {
        when (state) {
            is QrcRefundViewModel.State.Initial -> Unit
            is QrcRefundViewModel.State.Loading -> showFragment(ActionResetPayment())
            is QrcRefundViewModel.State.Ready -> showFragment(ActionRefundRequested())
            is QrcRefundViewModel.State.Refunding -> showFragment(ActionResetPayment())
            is QrcRefundViewModel.State.Success -> showSuccess(state)
            is QrcRefundViewModel.State.Failed -> showFailed(state)
            is QrcRefundViewModel.State.Invalid -> featureHost.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qrc_refund, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner, stateObserver)
        viewModel.requestRefund(refundType, refundAction.refundReason, refundAction.paymentId)
    }
}
