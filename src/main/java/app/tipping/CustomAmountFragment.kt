/*
 * Shows the custom tip amount screen, with an image picked by whoever calls newInstance.
 * newInstance stores the tipping flag and an image resource in the arguments bundle. When the view
 * is created, the fragment updates the host's toolbar, then reads the image back under the same
 * key.
 */
package app.tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds

class CustomAmountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_terminal_tipping_custom_amount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? TippingHostFragment)?.apply {
            setToolbarTitle(StringIds.terminal_tipping_custom_amount_title)
            applyStatusBarInsets()
        }

        // Falls back to the default drawable when the fragment has no arguments bundle.
        view.findViewById<ImageView>(IdResources.terminal_tipping_custom_amount_image)
            .setImageResource(arguments?.getInt(
                "TerminalTippingCustomAmountFragment.Image.Key"
            ) ?: DrawableResources.terminal_tipping_custom_amount_default)
    }

    companion object {
        val tag = "TerminalTippingCustomAmountFragment"

        /**
         * The image key must match the one read in onViewCreated.
         */
        fun newInstance(isTippingEnabled: Boolean, @DrawableRes imgResId: Int): CustomAmountFragment {
            return CustomAmountFragment().apply {
                arguments = bundleOf(
                    "TippingSettings.TippingEnabled.Key" to isTippingEnabled,
                    "TerminalTippingCustomAmountFragment.Image.Key" to imgResId,
                )
            }
        }
    }
}
