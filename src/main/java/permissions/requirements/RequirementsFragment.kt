/*
 * Walks the user through a list of prerequisites one at a time. For each, it shows a title, a
 * description, an image and a button, and the button starts a runtime permission request, a system
 * settings screen or an authentication flow. The Builder stores the list in the arguments.
 * onCreate reads it, sorts it by priority and hands it to the view model. onViewCreated observes
 * the view model's list and re-renders its head on every emission. Each launcher result,
 * authentication success and keyguard callback calls updatePrerequisites. An empty list sends
 * RESULT_PREREQUISITES_FULFILLED through a fragment result, and the toolbar's navigation button
 * sends RESULT_CANCELED.
 */
package permissions.requirements

import android.app.ActivityManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zalsavel.ui.components.illustration.OttoIllustration
import com.zalsavel.ui.components.modal.OttoDialogComponent
import com.torlatro.sdk.core.permission.Prerequisite
import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit
import analytics.ColorRes
import analytics.DependencyGraph
import analytics.DimenRes
import analytics.LayoutRes
import analytics.StringIds
import analytics.StringRes
import analytics.ViewIds
import app.illustration.IllustrationTheme
import app.illustration.IllustrationType
import app.network.HttpClientFactory
import app.remote.TransactionType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogTagged
import app.logging3.Logger as Logger2
import navigation.BaseFragment
import permission.PermissionRequester

/**
 * Implements LogTagged so that the instance itself can be passed as the tag to every Logger2 call
 * below.
 */
internal class RequirementsFragment : BaseFragment(), LogTagged {

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: OttoIllustration
    private lateinit var button: Button
    private lateinit var iconView: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var requirementsLayout: View
    private lateinit var loadingView: ImageView
    /**
     * Nullable because the spinner is created only after the loading delay, and it may never be
     * created if content arrives first.
     */
    private var loadingSpinner: CircularProgressDrawable? = null
    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * fragment is started.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var systemFeatureLauncher: ActivityResultLauncher<Intent>

    /**
     * The factory runs on first access, which is initRequirements in onCreate. It throws
     * IllegalStateException if the registry is null or either component is missing or of the wrong
     * type.
     */
    private val viewModel by viewModels<RequirementsViewModel> {
        // Both modules are looked up in the dependency registry
        val registry = DependencyGraph.registry.takeIf { Objects.nonNull(it) }
                ?: throw IllegalStateException("Register is not implemented correctly.")
        val requirementsManager = registry.getComponent(PermissionRequester::class.java)
        if (requirementsManager !is PermissionRequester) {
            throw IllegalStateException("No module found for: ${PermissionRequester::class.java}")
        }
        val networkRegistry = DependencyGraph.registry.takeIf { Objects.nonNull(it) }
                ?: throw IllegalStateException("Register is not implemented correctly.")
        val networkModule = networkRegistry.getComponent(HttpClientFactory::class.java)
        if (networkModule !is HttpClientFactory) {
            throw IllegalStateException("No module found for: ${HttpClientFactory::class.java}")
        }
        RequirementsViewModel.RequirementsViewModelFactory(requirementsManager, networkModule)
    }

    /**
     * Resolved on first use, so the graph is only read when an authentication prerequisite is
     * actually handled.
     */
    private val authenticationRequest by lazy { DependencyGraph.authenticationRequest }

    /**
     * Renders the head of the list. For example, the list [Permission.Bluetooth,
     * Authentication.Granted] shows stringResLowerA, stringResLowerZ, the PERMISSIONS_BLUETOOTH
     * illustration and an android OK button. The Authentication entry waits until the view model
     * drops the Bluetooth one.
     */
    private fun buildPrerequisitesUI(prerequisite: List<Prerequisite>, isPostponed: Boolean = false) {
        // This placeholder path must return before the emptiness check, or the empty list passed
        // from onViewCreated would report the prerequisites as fulfilled at once.
        if (isPostponed) {
            requirementsLayout.isGone = true
            showLoadingViewWithDelay()
            startPostponedEnterTransition()
            return
        }

        if (prerequisite.isEmpty()) {
            sendResultCode(RESULT_PREREQUISITES_FULFILLED)
            return
        }

        // The content layout is hidden only by the placeholder path, so the first real emission
        // swaps the spinner for the content.
        if (requirementsLayout.isGone) {
            loadingView.isGone = true
            requirementsLayout.isVisible = true
        }

        val requirement = prerequisite.first()

        // Only Authentication and NFC get their own button text, and every other prerequisite uses
        // the platform's OK string.
        val buttonRes = when (requirement) {
            is Prerequisite.Authentication -> StringRes.stringResLowerT
            is Prerequisite.SystemFeature.NFC -> StringRes.stringResUpperF
            else -> android.R.string.ok
        }
        // Network, location and Bluetooth prerequisites get an illustration here, and
        // Authentication and NFC get a drawable in the next when, so each subtype gets exactly one
        // image source.
        val imageRes = when (requirement) {
            is Prerequisite.SystemFeature.Network -> IllustrationType.GENERIC_ERROR
            is Prerequisite.Permission.Location,
            is Prerequisite.SystemFeature.Location -> IllustrationType.PERMISSIONS_LOCATION
            is Prerequisite.Permission.Bluetooth,
            is Prerequisite.SystemFeature.Bluetooth -> IllustrationType.PERMISSIONS_BLUETOOTH
            else -> null
        }
        val drawableRes = when (requirement) {
            is Prerequisite.Authentication -> StringIds.stringIdLowerQ2
            is Prerequisite.SystemFeature.NFC -> StringIds.stringIdLowerS2
            else -> null
        }
        // This when has no else branch, so adding a Prerequisite subtype forces a new branch here
        // and in the description mapping.
        val title = when (requirement) {
            is Prerequisite.SystemFeature.Network -> StringRes.stringResLowerY
            is Prerequisite.Permission.Location -> StringRes.stringResUpperE
            is Prerequisite.SystemFeature.Location -> StringRes.stringResUpperE
            is Prerequisite.Permission.Bluetooth -> StringRes.stringResLowerA
            is Prerequisite.SystemFeature.Bluetooth -> StringRes.stringResUpperC
            is Prerequisite.Authentication -> StringRes.stringResLowerV
            is Prerequisite.SystemFeature.NFC -> StringRes.stringResUpperH
        }
        val description = when (requirement) {
            is Prerequisite.SystemFeature.Network -> StringRes.stringResLowerW
            is Prerequisite.Permission.Location -> StringRes.stringResUpperD
            is Prerequisite.SystemFeature.Location -> StringRes.stringResUpperD
            is Prerequisite.Permission.Bluetooth -> StringRes.stringResLowerZ
            is Prerequisite.SystemFeature.Bluetooth -> StringRes.stringResUpperB
            is Prerequisite.Authentication -> StringRes.stringResLowerU
            is Prerequisite.SystemFeature.NFC -> StringRes.stringResUpperG
        }

        when {
            // With no else branch, a prerequisite that has neither resource would leave the
            // previous image in place.
            imageRes != null -> image.setIllustration(imageRes, IllustrationTheme.DEFAULT)
            drawableRes != null -> image.setImageResource(drawableRes)
        }

        this.title.setText(title)
        this.description.setText(description)
        button.isVisible = true
        button.setText(buttonRes)
        // Each render replaces the listener, so a tap always handles the requirement currently
        // shown.
        button.setOnClickListener { handleRequirement(requirement) }

        // Elevated authentication starts without a tap, every time a render has it at the head of
        // the list.
        if (requirement is Prerequisite.Authentication.Elevated) {
            handleRequirement(requirement)
        }
    }

    /**
     * Only logs. The button stays visible for Elevated, so the user can retry by tapping it.
     */
    private fun onElevationFailed() {
        Logger2.debug(this, "Auth elevation <- authenticationTrigger: failed")
    }

    /**
     * Missing arguments or a missing key give an empty list. Elements are cast unchecked and
     * sorted by ascending priority.
     */
    private fun getRequirementsArgs(): List<Prerequisite> =
            arguments?.getParcelableArray(EXTRA_REQUIREMENTS)?.mapTo(arrayListOf()) { it as Prerequisite }
                    ?.sortedBy { it.priority }.orEmpty()

    /**
     * On M and above only LOCK_TASK_MODE_PINNED counts, so LOCK_TASK_MODE_LOCKED returns false.
     * Below M, the deprecated flag reports any lock task mode. If no ActivityManager is available,
     * it returns false.
     */
    private fun isLockTaskActive(): Boolean {
        val activityManager = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            else -> ContextCompat.getSystemService(requireContext(), ActivityManager::class.java)
        } ?: return false

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityManager.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_PINNED
        } else {
            @Suppress("DEPRECATION")
            activityManager.isInLockTaskMode
        }
    }

    /**
     * Always false below M, which selects the other description in the unpin dialog.
     */
    private fun isDeviceSecure(): Boolean {
        val keyguardManager = requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else {
            false
        }
    }

    /**
     * Restores the button that handleRequirement hid before starting the login.
     */
    private fun onLoginFailed() {
        Logger2.debug(this, "Auth login <- authenticationTrigger: failed")
        button.isVisible = true
    }

    private fun showNetworkErrorDialog() {
        // A DialogFragment must not be shown after onSaveInstanceState, so the dialog is skipped
        // when the state is saved or the fragment is detached.
        if (context == null || childFragmentManager.isStateSaved) return

        OttoDialogComponent.Builder(requireContext())
                .setTitle(StringRes.stringResLowerY)
                .setDescription(StringRes.stringResLowerW)
                .setPrimaryButton(StringRes.stringResLowerX)
                .setCancelable(true)
                .build()
                .show(childFragmentManager, DIALOG_NETWORK_ERROR_TAG)

        // Re-shows the button, which may have been hidden by a Granted login, so the user can
        // retry.
        button.isVisible = true
    }

    /**
     * Unpinning may leave the keyguard up. dismissKeyguard then ends in updatePrerequisites so
     * that the screen re-renders.
     */
    private fun exitLockTask() {
        requireActivity().stopLockTask()
        dismissKeyguard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The map holds the granted state of each requested permission. It is saved to the view
        // model before the refresh, so the refresh can take it into account.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            submitPermissionResults(it)
            viewModel.updatePrerequisites()
        }

        systemFeatureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.updatePrerequisites()
        }

        // Runs on every onCreate, including after recreation, with the original arguments.
        viewModel.initRequirements(getRequirementsArgs())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The one-second timeout is a fallback. onViewCreated starts the transition right away
        // through the placeholder render.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        return inflater.inflate(LayoutRes.layoutResLowerX, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the animation once the view is gone. The drawable itself stays referenced by the
        // field.
        loadingSpinner?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = view.findViewById(ViewIds.viewIdLowerY0)
        description = view.findViewById(ViewIds.viewIdLowerX0)
        image = view.findViewById(ViewIds.viewIdLowerW0)
        button = view.findViewById(ViewIds.viewIdLowerU0)
        iconView = view.findViewById(ViewIds.viewIdLowerV0)
        toolbar = view.findViewById(ViewIds.viewIdLowerC1)
        toolbar.setNavigationOnClickListener { sendResultCode(RESULT_CANCELED) }
        requirementsLayout = view.findViewById(ViewIds.viewIdLowerT0)
        loadingView = view.findViewById(ViewIds.viewIdLowerA0)

        // Hides the content, schedules the delayed spinner and releases the postponed transition
        // before any data arrives.
        buildPrerequisitesUI(listOf(), true)

        // The method reference uses the default isPostponed of false. Using viewLifecycleOwner
        // stops delivery when the view is destroyed.
        viewModel.getRequirements().observe(viewLifecycleOwner, this::buildPrerequisitesUI)

        viewModel.updatePrerequisites()
    }

    /**
     * A success with true refreshes the list, and a success with false re-shows the button. An
     * IOException shows the network dialog, and any other exception re-shows the button. A success
     * with a null value changes nothing.
     */
    private fun startAuthentication(authMode: TransactionType) {
        Logger2.debug(this, "Auth login -> authenticationTrigger")
        authenticationRequest.authenticate(requireActivity()) { response ->
            Logger2.debug(this, "Auth login <- authenticationTrigger: ${response.getOrNull()}")

            if (response.isSuccess && response.getOrNull() == true) {
                viewModel.updatePrerequisites()
            } else if (response.getOrNull() == false) {
                onLoginFailed()
            }

            response.exceptionOrNull()?.apply {
                if (this is IOException) {
                    showNetworkErrorDialog()
                } else {
                    onLoginFailed()
                }
            }
        }
    }

    /**
     * Has the same outcome handling as startAuthentication, but passes authMode and only logs on
     * failure.
     */
    private fun startElevation(authMode: TransactionType) {
        Logger2.debug(this, "Auth elevation -> authenticationTrigger")
        authenticationRequest.authenticate(requireActivity(), authMode) { response ->
            Logger2.debug(this, "Auth elevation <- authenticationTrigger: ${response.getOrNull()}")

            if (response.isSuccess && response.getOrNull() == true) {
                viewModel.updatePrerequisites()
            } else if (response.getOrNull() == false) {
                onElevationFailed()
            }

            response.exceptionOrNull()?.apply {
                if (this is IOException) {
                    showNetworkErrorDialog()
                } else {
                    onElevationFailed()
                }
            }
        }
    }

    /**
     * Below permissionApi it returns without any effect, so Bluetooth on API 30 (below S at 31)
     * leaves the screen unchanged. When the view model reports the permission as granted, it opens
     * this app's details settings instead of prompting, or first asks the user to unpin if the
     * screen is pinned.
     */
    private fun requestPermission(permission: Prerequisite.Permission, permissionApi: Int) {
        if (Build.VERSION.SDK_INT < permissionApi) {
            return
        }

        if (viewModel.isPermissionGranted(permission)) {
            if (isLockTaskActive()) {
                showUnpinDialog()
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package" scheme with this app's package name points the details screen at
                // this app.
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                systemFeatureLauncher.launch(intent)
            }
        } else {
            // The result arrives in the callback registered in onCreate.
            permissionLauncher.launch(permission.permissions)
        }
    }

    /**
     * On O and above, dismissal is asynchronous, and cancel, error and success all refresh. Below
     * O, a window flag is added and the refresh runs at once.
     */
    private fun dismissKeyguard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getKeyguardManager()?.requestDismissKeyguard(requireActivity(), object : KeyguardManager.KeyguardDismissCallback() {
                override fun onDismissCancelled() {
                    viewModel.updatePrerequisites()
                }

                override fun onDismissError() {
                    viewModel.updatePrerequisites()
                }

                override fun onDismissSucceeded() {
                    viewModel.updatePrerequisites()
                }
            })
        } else {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            viewModel.updatePrerequisites()
        }
    }

    private fun sendResultCode(resultCode: Int) {
        val bundle = Bundle().apply { putInt(RESULT_EXTRA_CODE, resultCode) }
        // If findResultFragmentManager returns null, no result is delivered. Callers read
        // RESULT_EXTRA_CODE from the bundle under RESULT_TAG.
        findResultFragmentManager()?.setFragmentResult(RESULT_TAG, bundle)
    }

    private fun submitPermissionResults(result: Map<String, Boolean>) {
        viewModel.saveRequestPermissionResult(result)
    }

    /**
     * Bluetooth uses the system enable request, and the other features open their settings
     * screens. The result callback refreshes the list either way.
     */
    private fun openSystemFeatureSettings(requirement: Prerequisite.SystemFeature) {
        val intent = when (requirement) {
            Prerequisite.SystemFeature.Network -> Intent(Settings.ACTION_WIRELESS_SETTINGS)
            Prerequisite.SystemFeature.Location -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            Prerequisite.SystemFeature.Bluetooth -> Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            Prerequisite.SystemFeature.NFC -> Intent(Settings.ACTION_NFC_SETTINGS)
        }

        // Launching fails when no activity handles the intent, for example an NFC settings action
        // on some devices. The failure is only logged, and the button stays.
        kotlin.runCatching {
            systemFeatureLauncher.launch(intent)
        }
                .onFailure {
                    Logger2.error(this, "ActivityNotFoundException", it)
                }
    }

    private fun getKeyguardManager(): KeyguardManager? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        } else {
            ContextCompat.getSystemService(requireContext(), KeyguardManager::class.java)
        }
    }

    /**
     * The listener is registered before every show. Registering again under the same key replaces
     * the earlier listener.
     */
    private fun showUnpinDialog() {
        registerUnpinResultListener()

        OttoDialogComponent.Builder(requireContext())
                .setIcon(StringIds.stringIdLowerU)
                .setIconTint(ContextCompat.getColor(requireContext(), ColorRes.colorResUpperF))
                .setTitle(StringRes.stringResUpperL)
                .setDescription(if (isDeviceSecure()) StringRes.stringResUpperJ else StringRes.stringResUpperK)
                .setPrimaryButton(StringRes.stringResUpperI)
                .setSecondaryButton(android.R.string.cancel)
                .setRequestKey(DIALOG_UNPIN_RESULT_KEY)
                .build()
                .show(childFragmentManager, DIALOG_UNPIN_TAG)
    }

    private fun registerUnpinResultListener() {
        // Only the primary button unpins. The stored result is cleared afterwards so it is not
        // delivered again.
        childFragmentManager.setFragmentResultListener(DIALOG_UNPIN_RESULT_KEY, this) { _, bundle ->
            if (bundle.getString("BUNDLE_KEY_CTA_CLICKED") == "BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED") {
                exitLockTask()
            }
            childFragmentManager.clearFragmentResult(DIALOG_UNPIN_RESULT_KEY)
        }
    }

    /**
     * Permission and system-feature prerequisites go straight to their flows. Authentication first
     * requires the screen to be unpinned, and after unpinning the refreshed render needs another
     * tap, unless the head is Elevated.
     */
    private fun handleRequirement(requirement: Prerequisite) {
        when (requirement) {
            is Prerequisite.Permission -> {
                when (requirement) {
                    is Prerequisite.Permission.Location -> requestPermission(requirement, Build.VERSION_CODES.M)
                    is Prerequisite.Permission.Bluetooth -> requestPermission(requirement, Build.VERSION_CODES.S)
                }
            }
            is Prerequisite.SystemFeature -> {
                openSystemFeatureSettings(requirement)
            }
            is Prerequisite.Authentication -> {
                // A pinned screen has to be unpinned before authenticating
                if (isLockTaskActive()) {
                    showUnpinDialog()
                } else {
                    when (requirement) {
                        is Prerequisite.Authentication.Granted -> {
                            // The button is hidden during login to prevent a second tap.
                            // onLoginFailed and the network dialog bring it back, and a successful
                            // refresh re-renders it.
                            button.isGone = true
                            startAuthentication(requirement.authMode)
                        }
                        is Prerequisite.Authentication.Elevated -> {
                            startElevation(requirement.authMode)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Public so that callers can listen for RESULT_TAG and compare RESULT_EXTRA_CODE against
         * the two codes below.
         */
        const val RESULT_TAG = "RequirementsFragment:RESULT_TAG"
        const val RESULT_EXTRA_CODE = "RequirementsFragment:RESULT_EXTRA_CODE"
        const val RESULT_PREREQUISITES_FULFILLED = 1
        const val RESULT_CANCELED = 0

        private const val DIALOG_UNPIN_RESULT_KEY = "UnpinDialog:REQUEST_KEY"

        private const val EXTRA_REQUIREMENTS = "RequirementsFragment:EXTRA_REQUIREMENTS"
        private const val DIALOG_UNPIN_TAG = "UnpinDialog:TAG"
        private const val DIALOG_NETWORK_ERROR_TAG = "NetworkError:TAG"
    }

    private fun showLoadingViewWithDelay() {
        // The coroutine is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // during the delay.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(LOADING_SPINNER_DELAY_MILLIS)
            // The spinner appears only if the content is still hidden after the delay, so a fast
            // first emission never flashes it.
            if (!isDetached && requirementsLayout.isGone) {
                loadingView.isVisible = true
                loadingSpinner = CircularProgressDrawable(requireContext()).apply {
                    strokeWidth = resources.getDimension(DimenRes.dimenResUpperG)
                    setColorSchemeColors(
                            ResourcesCompat.getColor(
                                    resources,
                                    ColorRes.colorResUpperO,
                                    null
                            )
                    )
                    start()
                }
                loadingView.setImageDrawable(loadingSpinner)
            }
        }
    }

    /**
     * Each withRequirement call appends to a new list and keeps duplicates. Without any call,
     * build leaves the arguments key absent, and getRequirementsArgs then returns an empty list.
     */
    class Builder {
        private var requirements: List<Prerequisite>? = null

        fun withRequirement(requirement: Prerequisite) = apply {
            this.requirements = (this.requirements.orEmpty() + requirement)
        }

        internal fun build() = RequirementsFragment().also {
            it.arguments = Bundle().apply {
                requirements?.toTypedArray()?.let { putParcelableArray(EXTRA_REQUIREMENTS, it) }
            }
        }
    }

}

/**
 * The wait before the spinner is shown, so loads shorter than 400 ms never display it.
 */
internal const val LOADING_SPINNER_DELAY_MILLIS = 400L
