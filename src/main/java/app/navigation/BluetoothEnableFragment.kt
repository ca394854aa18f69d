/*
 * Shows a screen asking the user to turn Bluetooth on while the reader state machine reports
 * Bluetooth as disabled. onCreate postpones the enter transition, onViewCreated binds the views,
 * and the base class then calls onIdle with the disabled state, which fills the views and releases
 * the transition. The button sends the system request to enable Bluetooth. The toolbar's
 * navigation button sends a cancel event back to the state machine.
 */
package app.navigation

import accessibility.announce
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
import androidx.core.view.isVisible
import cardreader.R
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import java.util.concurrent.TimeUnit
import payment.reader.ReaderStateMachine

class BluetoothEnableFragment : BasePaymentFragment() {
    private lateinit var button: Button
    private lateinit var image: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var icon: ImageView
    private lateinit var toolbar: Toolbar

    /**
     * Uses the views bound in onViewCreated, so it must run after that. The title is also
     * announced through the accessibility manager; if that service can't be obtained, the safe
     * cast yields null and the announcement is skipped.
     */
    override fun onIdle(state: ReaderStateMachine.ReaderState.BluetoothDisabledState) {
        image.isVisible = true
        image.setImageResource(R.drawable.ic_bluetooth_disabled)
        title.setText(R.string.bluetooth_disabled_title)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)
            ?.announce(getString(R.string.bluetooth_disabled_title))
        description.setText(R.string.bluetooth_disabled_description)
        button.setText(android.R.string.ok)
        button.setOnClickListener {
            requestBluetoothEnable()
        }

        // Releases the transition postponed in onCreate, so the screen animates in only once its
        // content is set. Without onIdle, the one-second timeout releases it instead.
        startPostponedEnterTransition()
    }

    private fun requestBluetoothEnable() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Starts the system prompt to enable Bluetooth through the deprecated activity-result
        // call, with request code 1003.
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 1003)
    }

    /**
     * The companion is itself a no-argument function, so it can be passed wherever a () ->
     * BluetoothEnableFragment is expected.
     */
    companion object Factory : () -> BluetoothEnableFragment {
        override fun invoke() = BluetoothEnableFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until onIdle starts it, or for at most one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_payment_bluetooth_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.title)
        description = view.findViewById(R.id.description)
        image = view.findViewById(R.id.image)
        button = view.findViewById(R.id.button)
        icon = view.findViewById(R.id.icon)

        toolbar = view.findViewById(R.id.toolbar)
        // The toolbar's back arrow cancels the reader flow through the state machine instead of
        // popping the fragment directly.
        toolbar.setNavigationOnClickListener { dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent) }
    }
}
