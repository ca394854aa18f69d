/*
 * Hosts the card reader pairing flow in a child fragment container, showing one child screen for
 * each state emitted by the activity-scoped PairViewModel. onViewCreated subscribes to that state
 * and hands any app-link pairing data, or null, to the view model. It asks for notification
 * permission only when no such data arrived, and turns back presses into a Return intent.
 * onStateChanged maps each state to a child fragment class and factory. showFragment swaps the
 * child only when the class changes, taking the animation from the transitions table through
 * onGetTransition and recording the shown child in currentFragmentName.
 */
package app.cardreader.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction
import com.torlatro.sdk.feature.cardreader.ui.applink.AppLinkReaderPairData
import com.torlatro.sdk.features.show
import navigation.BaseFeatureFragment
import readers.pairing.DirectPairData

class AppLinkFragment : BaseFeatureFragment() {

    /**
     * activityViewModels shares one PairViewModel with the host activity, so its pairRequested
     * flag and processor outlive a recreated view of this fragment.
     */
    private val viewModel: PairViewModel by activityViewModels()
 
    /**
     * Kept as one field so the same observer instance is registered against viewLifecycleOwner
     * each time a view is created.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> { state ->
        onStateChanged(state)
    }

    /**
     * Ordered (from, to, animation) triples searched by onGetTransition. For example, leaving
     * PairedReadersFragment for ReaderListFragment animates with TRANSIT_FRAGMENT_OPEN and the
     * reverse with TRANSIT_FRAGMENT_CLOSE. A pair that is not listed, such as ReaderScanFragment
     * to ReaderConnectFragment, gets TRANSIT_NONE.
     */
    private val transitions = listOf(
        Triple(PairedReadersFragment::class.java, ReaderListFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderListFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderListFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(PairedReadersFragment::class.java,ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderInfoFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderInfoFragment::class.java,ReaderConnectionFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderConnectionFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderInfoFragment::class.java,ReaderScanFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderScanFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderConnectFragment::class.java, ReaderScanFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderStatusFragment::class.java, ReaderScanFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderStatusFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderStatusFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderScanFragment::class.java,ReaderSupportFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderSupportFragment::class.java, ReaderScanFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(PairedReadersFragment::class.java,BluetoothPromptFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(BluetoothPromptFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderListFragment::class.java, BluetoothPromptFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(BluetoothPromptFragment::class.java, ReaderListFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderScanFragment::class.java, BluetoothPromptFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(BluetoothPromptFragment::class.java, ReaderScanFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    )

    /**
     * Class name of the child shown now, also used as its tag in childFragmentManager; it stays
     * null until showFragment first commits.
     */
    private var currentFragmentName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(cardreader.ui.impl.LayoutIds.fragmentAppLink, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume on
        // the next onViewCreated.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
        // Same key that newInstance writes; the value is null when the fragment was created
        // without that argument.
        val appLinkData = arguments?.getParcelable<AppLinkReaderPairData>("APP_LINK_DIRECT_PAIR_DATA")
        // Only the plain settings entry, without app-link data, asks for notification permission.
        if (appLinkData == null) {
            requestNotificationPermission()
        }
        // Runs on every view creation. The view model starts the flow only on the first call and
        // afterwards forwards only non-null pair data, so a recreated view does not restart
        // pairing.
        viewModel.submitDirectPair(appLinkData?.toDirectPair())

        // Back presses go to the view model as Return instead of popping fragments; the callback
        // is removed along with the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.dispatch(ReadersSettingsViewModel.Intent.Return)

        }
    }

    /**
     * Initial and Loading keep whatever child is already shown, and Invalid closes the whole
     * feature through showError instead of showing a screen.
     */
    private fun onStateChanged(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.Initial, is ReadersSettingsViewModel.State.Loading -> Unit
            is ReadersSettingsViewModel.State.Readers -> showFragment(PairedReadersFragment::class.java, PairedReadersFragment.Companion::create)
            is ReadersSettingsViewModel.State.BluetoothDisabled ->showFragment(BluetoothPromptFragment::class.java, BluetoothPromptFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.ReaderInfo -> showFragment(ReaderListFragment::class.java, ReaderListFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.SelectModel -> showFragment(ReaderInfoFragment::class.java, ReaderInfoFragment.Companion::createFragment)
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> showFragment(ReaderConnectionFragment::class.java, ReaderConnectionFragment.Factory::create)
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> showFragment(ReaderConnectionFragment::class.java, ReaderConnectionFragment.Factory::create)
            is ReadersSettingsViewModel.State.Scanning -> showFragment(ReaderScanFragment::class.java, ReaderScanFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.DirectPairScanning -> showFragment(ReaderScanningFragment::class.java, ReaderScanningFragment.Companion::createInstance)
            is ReadersSettingsViewModel.State.DirectPairFailed -> showFragment(DirectPairStatusFragment::class.java, DirectPairStatusFragment.Companion::newInstance)
            is ReadersSettingsViewModel.State.Bonding -> showFragment(ReaderConnectFragment::class.java, ReaderConnectFragment.Factory::create)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> showFragment(ReaderConnectFragment::class.java, ReaderConnectFragment.Factory::create)
            is ReadersSettingsViewModel.State.ConfirmCode, is ReadersSettingsViewModel.State.ConfirmCodeOnReader -> showFragment(ReaderConfirmFragment::class.java, ReaderConfirmFragment.Factory::createFragment)
            is ReadersSettingsViewModel.State.FinalizingBonding -> showFragment(ReaderConnectFragment::class.java, ReaderConnectFragment.Factory::create)
            is ReadersSettingsViewModel.State.BondSuccess -> showFragment(ReaderStatusFragment::class.java, ReaderStatusFragment.Companion::createFragment)
            is ReadersSettingsViewModel.State.BondFailed -> showFragment(ReaderStatusFragment::class.java, ReaderStatusFragment.Companion::createFragment)
            is ReadersSettingsViewModel.State.Info -> showFragment(ReaderSupportFragment::class.java, ReaderSupportFragment.Companion::createFragment)
            is ReadersSettingsViewModel.State.Invalid -> showError()
        }
    }

    /**
     * Replaces the shown child with a new instance from createFragment unless a fragment of clazz
     * is already shown; the factory is called only when a swap happens.
     */
    private fun <T : Fragment> showFragment(
        clazz: Class<out T>,
        createFragment: () -> T
    ) {
        val fragmentName = clazz.name
        // Several states map to the same fragment class (ShowPowerOnInstructions and ShowPairingModeInstructions, or
        // Bonding, AdvertisingStopNeeded and FinalizingBonding), so moving between them keeps the shown
        // fragment and its UI state instead of replacing it.
        if (currentFragmentName == fragmentName) return

        val fragment = createFragment()
        val containerId = cardreader.ui.impl.IdResources.fragmentContainer
        // Looked up by the previous tag before the replace, so beginTransition can see both the
        // old and the new child when choosing the animation.
        val oldFragment = childFragmentManager.findFragmentByTag(currentFragmentName)

        // commitNowAllowingStateLoss applies the swap at once and does not throw if state was
        // already saved. The new child is therefore in place before currentFragmentName changes.
        childFragmentManager
            .beginTransition(
                requireActivity(),
                oldFragment,
                fragment,
                ::onGetTransition
            ).replace(containerId, fragment, fragmentName)
            .commitNowAllowingStateLoss()
        // Set only after the commit, so the next state is compared against the class now shown.
        currentFragmentName = fragmentName
    }

    /**
     * Linear scan of transitions where the first match wins; pairs with no entry fall back to no
     * animation.
     */
    private fun onGetTransition(
        lastFragment: Class<out Fragment>,
        currentFragment: Class<out Fragment>
    ): Int {
        return transitions.find { it.first == lastFragment && it.second == currentFragment }?.third
            ?: FragmentTransaction.TRANSIT_NONE
    }

    /**
     * An Invalid state ends the whole feature through featureHost.
     */
    private fun showError() {
        featureHost.finish()
    }

    /**
     * Requests only on Android 13 (TIRAMISU) and later, where POST_NOTIFICATIONS is a runtime
     * permission, and only while attached to a context and not yet granted.
     */
    private fun requestNotificationPermission() {
        val shouldRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                context != null && ContextCompat.checkSelfPermission(
            requireContext(),
            POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED

        if (shouldRequest) {
            // Registered from onViewCreated, which runs before the fragment reaches STARTED, the
            // point by which registerForActivityResult must be called.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                onPermissionResult(it)
            }.launch(POST_NOTIFICATIONS)
        }
    }

    /**
     * The result is ignored: pairing continues whether or not notifications are allowed.
     */
    private fun onPermissionResult(granted: Boolean) {
        // Nothing to do
    }

    companion object {

        /**
         * The only path that puts app-link data into the arguments that onViewCreated reads.
         */
        fun newInstance(appLinkReaderPairData: AppLinkReaderPairData): Fragment {
            return AppLinkFragment().apply {
                arguments = bundleOf("APP_LINK_DIRECT_PAIR_DATA" to appLinkReaderPairData)
            }
        }

        @JvmStatic
        fun getSettingsIntent(context: Context): Intent {
            return CardReaderAction.Settings.show(context)
        }

    }

    /**
     * Copies the app-link fields one-to-one into the pairing data the view model accepts, with
     * directPairType becoming type.
     */
    private fun AppLinkReaderPairData.toDirectPair(): DirectPairData = DirectPairData(
        code = code,
        color = color,
        model = model,
        bluetoothAddress = bluetoothAddress,
        type = directPairType
    )
}
