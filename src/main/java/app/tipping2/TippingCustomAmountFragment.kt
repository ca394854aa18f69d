/*
 * Shows the custom tip amount screen. The factory packs a tipping flag and a gratuity type into
 * the fragment's arguments. onViewCreated reads the type back to pick the icon and the label. It
 * also sets the toolbar title and window insets through the parent fragment, then logs an
 * analytics view event. The toolbar and inset steps only run when the parent is a
 * TippingSettingsFragment2, and are skipped otherwise.
 */
package app.tipping2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.R
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class TippingCustomAmountFragment : Fragment() {

    companion object {
        val tag = "V3TippingCustomAmountFragment"
        val factory = TippingCustomAmountFragmentFactory()
    }

    class TippingCustomAmountFragmentFactory {

        val tag: String
            get() = TippingCustomAmountFragment.tag

        /**
         * The gratuity type key written here must match the key read in onViewCreated, or the
         * screen always shows the default icon and label.
         */
        fun newInstance(isTippingEnabled: Boolean, gratuityType: Int): TippingCustomAmountFragment {
            val arguments = bundleOf(
                "TippingSettings.TippingEnabled.Key" to isTippingEnabled,
                "V3TippingCustomAmountFragment.Gratuity.Type" to gratuityType
            )
            return TippingCustomAmountFragment().also { it.arguments = arguments }
        }
    }

    /**
     * Gratuity type 1 selects the percent label; any other value, including 0 or null, selects the
     * default label.
     */
    private fun resolveLabelRes(gratuityType: Int?): Int {
        return when (gratuityType) {
            1 -> R.string.v3tipping_custom_amount_label_percent
            else -> R.string.v3tipping_custom_amount_label_default
        }
    }

    /**
     * Uses the same rule as resolveLabelRes: type 1 gives the percent icon, and any other value
     * gives the top-up icon.
     */
    private fun resolveIconRes(gratuityType: Int?): Int {
        return when (gratuityType) {
            1 -> R.drawable.ic_percent_24
            else -> R.drawable.ic_topup_24
        }
    }

    private fun trackTippingScreenShown() {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ViewedCustomTip(ReaderModel.MirivoV3)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.v3tipping_custom_amount, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast yields null when the fragment is hosted by anything else, so the two
        // toolbar calls below are skipped rather than failing.
        val parent = parentFragment as? TippingSettingsFragment2
        parent?.setToolbarTitle(R.string.v3tipping_custom_amount_toolbar_title)
        parent?.applyWindowInsets()

        // Bundle.getInt returns 0 for a missing key, so a missing type falls to the default
        // branch; the value is null only when the arguments bundle itself is absent.
        val type = arguments?.getInt("V3TippingCustomAmountFragment.Gratuity.Type")
        view.findViewById<ImageView>(R.id.custom_amount_icon).setImageResource(resolveIconRes(type))
        view.findViewById<TextView>(R.id.custom_amount_title).setText(resolveLabelRes(type))

        trackTippingScreenShown()
    }
}
