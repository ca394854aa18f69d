/*
 * Holds the state behind the SDK activity. It reads an Action from the launching Intent, resolves
 * that action's feature configuration through Analytics, and exposes the result, the finished flag
 * and the current screen as LiveData for the activity to observe. The action, the feature and the
 * failure reporter are each resolved lazily on first use, so a missing action or an unknown
 * feature only throws when first read. Screens and requirement fragments come from the feature,
 * using its dev-mode variants when dev mode is on and the feature supports them.
 */
package com.torlatro.sdk.ui

import analytics.Analytics
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.logging3.Logger as Logger2
import com.torlatro.sdk.core.error.TorlatroSDKFailureReason
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.DevModeFeature
import com.torlatro.sdk.features.FeatureConf
import com.torlatro.sdk.features.Information
import com.torlatro.sdk.features.OrientationLockAction
import errors.FeatureNotFoundException
import navigation.FeatureHost
import navigation.NavView
import permissions.requirements.RequirementsFragment

/**
 * The ViewModel for the TorlatroActivity.
 */
class TorlatroViewModel(
    val intent: Intent,
) : ViewModel(),
    FeatureHost {

    private val actionHolder = lazy {
        intent.getParcelableExtra<Action>("TorlatroSDKActivity::Action")
            ?: throw RuntimeException("No action found in the Intent.")
    }

    /**
     * Reading this also forces the action, so a missing action throws before the feature lookup
     * runs.
     */
    private val featureHolder = lazy {
        Analytics.features()[action.featureId] as FeatureConf?
            ?: throw FeatureNotFoundException(action.featureId, "No feature found: ${action.featureId}")
    }
    private val logger = Logger2.create("TorlatroViewModel")

    /**
     * With no current tracker, this yields null and failures are silently not reported.
     */
    private val uiDelegateHolder = lazy {
        val tracker = Analytics.currentTracker()

        if (tracker != null) {
            FailureReporter.create(tracker)
        } else {
            null
        }
    }

    override val action: Action
        get() = actionHolder.value
    override val featureConf: FeatureConf
        get() = featureHolder.value

    private val uiDelegate: FailureReporter?
        get() = uiDelegateHolder.value

    /**
     * This starts as Cancelled, so if finish is called without a result, observers still see
     * Cancelled unless an earlier result was delivered.
     */
    val resultLiveData = MutableLiveData<TorlatroResult>(TorlatroResult.Cancelled)
    val finishedLiveData = MutableLiveData(false)
    val stateLiveData = MutableLiveData<NavView?>(null)

    private var dismissed = false

    fun isActionValid(): Boolean = featureConf.isActionValid(action)

    fun isDismissed(): Boolean = dismissed

    /**
     * The result is posted before the finished flag. A null argument keeps any previously
     * delivered result.
     */
    override fun finish(withResult: TorlatroResult?) {
        withResult?.let { deliverResult(it) }
        finishedLiveData.postValue(true)
    }

    override fun deliverResult(value: TorlatroResult) {
        resultLiveData.postValue(value)
    }

    fun notifyFailure(failureReason: TorlatroSDKFailureReason) {
        // Only the reason's simple class name is sent, for example "Timeout" for a subclass named
        // Timeout.
        uiDelegate?.report(failureReason = failureReason.javaClass.simpleName)
    }

    fun loadPrerequisites() {
        val conf = featureConf

        val prerequisites =
            if (Analytics.isDevMode() && conf is DevModeFeature) {
                conf.devModeRequirements(action)
            } else {
                conf.requirements(action)
            }

        val builder = RequirementsFragment.Builder()
        prerequisites.forEach { prerequisite -> builder.withRequirement(prerequisite) }
        val fragment = builder.build()

        stateLiveData.postValue(NavView(fragment))
    }

    fun setDismissed(dismissed: Boolean) {
        this.dismissed = dismissed
    }

    fun handleNewIntent(intent: Intent?): Boolean {
        // Returns false when the new intent has no action or its feature is unknown. It does not
        // replace the stored action or feature.
        val action = intent?.getParcelableExtra<Action>("TorlatroSDKActivity::Action") ?: return false
        val feature = Analytics.features()[action.featureId] as FeatureConf? ?: return false

        logger.i("New intent with action: $action and feature: $feature")

        // Only Information actions are accepted from a new intent.
        return action is Information
    }

    fun lockOrientation(configLockState: Boolean): Boolean {
        // For an action that is not an OrientationLockAction, the config value passes through
        // unchanged, so false stays false; otherwise the action decides.
        val lockState = (action as? OrientationLockAction)?.lockPortraitOrientation(configLockState) ?: configLockState

        return lockState
    }

    fun loadScreen() {
        val conf = featureConf

        val fragment =
            if (Analytics.isDevMode() && conf is DevModeFeature) {
                conf.devModeScreen(action)
            } else {
                conf.screen(action)
            }

        // If the feature supplies no screen, a null state is posted.
        stateLiveData.postValue(fragment?.let { NavView(it) })
    }

    /**
     * Lets the activity pass its launching Intent into the ViewModel through the provider.
     */
    class TorlatroViewModelFactory(
        private val intent: Intent,
    ) : ViewModelProvider.Factory {

        /**
         * Always builds a TorlatroViewModel, whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TorlatroViewModel(intent) as T
    }
}
