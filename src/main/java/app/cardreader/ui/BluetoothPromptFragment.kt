/*
 * Shows a prompt asking the user to turn Bluetooth on whenever the activity-shared view model
 * reports that Bluetooth is disabled. onViewCreated subscribes to the state stream and binds the
 * views. Each BluetoothDisabled state fills the image, title, description and button, then ends
 * the postponed enter transition. Tapping the button launches the system request to enable
 * Bluetooth, while the toolbar's navigation icon dispatches Return to the view model.
 */
package app.cardreader.ui

import accessibility.announce
import cardreader.ui.impl.DrawableResources
import analytics.StringResources
import analytics.ViewIds
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import app.readers.settings.ReadersSettingsViewModel.State
import cardreader.ui.impl.LayoutIds
import java.util.concurrent.TimeUnit

internal class BluetoothPromptFragment : Fragment() {

    /**
     * The owner producer scopes the view model to the activity, so this fragment shares one
     * instance with other fragments of that activity that fetch it the same way.
     */
    private val viewModel: PairViewModel by viewModels({ requireActivity() })
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var button: Button
    private lateinit var icon: ImageView
    private lateinit var toolbar: Toolbar

    private fun showEnablePrompt() {
        val imageRes = DrawableResources.bluetoothDisabled
        val titleText = StringResources.bluetoothDisabledTitle
        val descriptionText = StringResources.bluetoothDisabledDescription

        image.setVisibility(View.VISIBLE)
        image.setImageResource(imageRes)

        title.setText(titleText)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)
            ?.announce(getString(titleText))

        description.setText(descriptionText)

        button.setText(android.R.string.ok)
        button.setOnClickListener(::onButtonClick)
        // Ends the delay begun in onCreate once the prompt content is in place; without this call
        // the transition waits for the one-second timeout.
        startPostponedEnterTransition()
    }

    private fun onButtonClick(view: View) {
        requestBluetoothEnable()
    }

    private fun onToolbarNavClick(view: View) {
        viewModel.dispatch(ReadersSettingsViewModel.Intent.Return)
    }

    private fun requestBluetoothEnable() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Any result comes back through the fragment's activity-result callback under this request
        // code; this class defines no handler for it.
        startActivityForResult(enableBtIntent, 1003)
    }

    private val stateObserver = Observer<State> {
        // Every state other than BluetoothDisabled is ignored, so the views keep whatever they
        // last showed.
        when (it) {
            is State.BluetoothDisabled -> showEnablePrompt()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until showEnablePrompt has filled the views, with one second
        // as the fallback after which it starts anyway.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.bluetoothPrompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering before the views are looked up still works, because LiveData only delivers
        // once viewLifecycleOwner is at least STARTED, which happens after onViewCreated returns,
        // so every lateinit view is assigned by then.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
        title = view.findViewById(ViewIds.promptTitle)
        description = view.findViewById(ViewIds.promptDescription)
        image = view.findViewById(ViewIds.promptImage)
        button = view.findViewById(ViewIds.promptButton)
        icon = view.findViewById(ViewIds.promptIcon)
        toolbar = view.findViewById(ViewIds.promptToolbar)

        toolbar.setNavigationOnClickListener(::onToolbarNavClick)
    }

    companion object {
        fun newInstance(): Fragment {
            return BluetoothPromptFragment()
        }
    }
}
