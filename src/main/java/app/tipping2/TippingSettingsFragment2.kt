/*
 * Hosts the tipping settings screen: a toolbar with a tinted back icon, a "read more" link and a
 * message that appear only when a market data URI argument is present, and a container into which
 * the first TippingSettingsFragment is added. Children can swap the container's content through
 * replaceFragment, which adds each swap to the child back stack, and can retitle the screen
 * through setToolbarTitle. Tapping the link first reports analytics built from the current child's
 * arguments, then opens the URI. The toolbar is assigned in onViewCreated, so applyWindowInsets
 * and setToolbarTitle must only be called after that.
 */
package app.tipping2

import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.StyleResources
import app.tracking.ReaderEventTracker
import com.zalsavel.ui.components.message.OttoMessageComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import insets.applySystemInsets
import navigation.BaseFeatureFragment

class TippingSettingsFragment2 : BaseFeatureFragment() {
    private lateinit var toolbar: Toolbar

    /**
     * Hands back navigation to the hosting activity instead of popping childFragmentManager
     * directly.
     */
    private fun onBackClicked() {
        requireActivity().onBackPressed()
    }

    private fun onLearnMoreClicked(marketDataUri: String?) {
        // Analytics are sent before the URI check, so the event is recorded even when nothing can
        // be opened.
        sendTippingState()
        if (!marketDataUri.isNullOrBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketDataUri)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }
    }

    private fun sendTippingState() {

        // Reads whichever child currently fills the container; when there is none, or it has no
        // arguments, tipEnabled falls back to false.
        val currentFragment =
            childFragmentManager.findFragmentById(IdResources.tipping_settings_container)

        val tipEnabled =
            currentFragment?.arguments?.getBoolean("TippingSettings.TippingEnabled.Key") ?: false


        // The reader model reported here is always MirivoV3, whatever reader is in use.
        CardReaderFeature.getFeature().analytics.track(
            ReaderEventTracker.ReaderEvent.ClickedReadMore(
                tipEnabled,
                ReaderModel.MirivoV3
            )
        )
    }

    fun replaceFragment(fragment: Fragment, stackTag: String) {
        // Replace plus addToBackStack lets back restore the previous child; commit only schedules
        // the change, it does not run it immediately.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(IdResources.tipping_settings_container, fragment)
        transaction.addToBackStack(stackTag)
        transaction.commit()
    }

    fun applyWindowInsets() {
        // Applies the top system inset to the toolbar's first child; first() throws if the toolbar
        // has no children.
        toolbar.children.first().applySystemInsets(top = true)
    }

    fun setToolbarTitle(@StringRes titleResId: Int, @StringRes subtitleResId: Int? = null) {
        toolbar.setTitle(titleResId)
        // The navigation description is formatted from the resolved title string, so it changes
        // whenever the title does.
        toolbar.setNavigationContentDescription(getString(StringIds.toolbar_navigation_description, getString(titleResId)))
        // With no subtitle id the subtitle is cleared, so a previous screen's subtitle does not
        // remain; also returns its non-null receiver, so the elvis branch runs only for null.
        subtitleResId
            ?.also { toolbar.setSubtitle(it) }
            ?: toolbar.setSubtitle(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The theme is set on the activity before inflation so the layout's attributes resolve
        // against it.
        requireActivity().setTheme(StyleResources.tipping_settings_theme)
        return inflater.inflate(LayoutIds.fragment_tipping_settings, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments the URI is null, which hides both the link and the message below.
        val marketDataUri = arguments?.getString(EXTRA_MARKET_DATA_URI)
        val showRefundTipToggle = arguments?.getBoolean(EXTRA_REFUND_TIP) ?: false

        toolbar = view.findViewById<Toolbar>(IdResources.tipping_settings_toolbar)
        toolbar.apply {
            setNavigationIcon(DrawableResources.ic_navigation_back)
            // BlendModeColorFilter needs API 29; older versions use the PorterDuff overload, and
            // both mutate the icon first so the tint is not applied to other users of the same
            // drawable state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                navigationIcon?.mutate()?.apply {
                    colorFilter = BlendModeColorFilter(
                        requireContext().getColor(ColorResources.toolbar_navigation_icon_tint),
                        BlendMode.SRC_IN
                    )
                }
            } else {
                navigationIcon?.mutate()?.setColorFilter(
                    ContextCompat.getColor(requireContext(), ColorResources.toolbar_navigation_icon_tint),
                    PorterDuff.Mode.SRC_IN
                )
            }
            setNavigationOnClickListener { onBackClicked() }
        }

        val learnMoreView = view.findViewById<TextView>(IdResources.tipping_settings_read_more)
        learnMoreView.apply {
            // Visibility only checks for null: a blank URI still shows the link, but tapping it
            // opens nothing.
            isVisible = marketDataUri != null
            text = SpannableStringBuilder().apply {
                val underlineSpan = UnderlineSpan()
                // The builder is empty, so start is 0 and the underline covers the whole appended
                // text; the result is then copied into an immutable SpannedString.
                val start = length
                append(getString(StringIds.tipping_settings_read_more))
                setSpan(underlineSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.run(::SpannedString)
            setOnClickListener {
                onLearnMoreClicked(marketDataUri)
            }
        }

        val warning = view.findViewById<OttoMessageComponent>(IdResources.tipping_settings_message)
        warning.apply {
            isVisible = marketDataUri != null
            setLeadingIconResource(0)

        }

        // On recreation the fragment manager restores the existing child, so the guard prevents a
        // second one being added on top.
        if (childFragmentManager.findFragmentById(IdResources.tipping_settings_container) == null) {
            childFragmentManager.commit {
                add(IdResources.tipping_settings_container, TippingSettingsFragment.newInstance(showRefundTipToggle))
            }
        }
    }

    companion object {
        private const val EXTRA_MARKET_DATA_URI = "V3TippingSettings.MarketData.Uri"
        private const val EXTRA_REFUND_TIP = "V3TippingSettings.RefundTip.toggle"
        /**
         * Both values may be null; getBoolean returns false for a null or missing entry, so a null
         * toggle behaves like false.
         */
        fun newInstance(marketDataUri: String?,showRefundTipToggle: Boolean?):
                TippingSettingsFragment2 {
            return TippingSettingsFragment2().apply {
                arguments = bundleOf(
                    EXTRA_MARKET_DATA_URI to marketDataUri,
                    EXTRA_REFUND_TIP to showRefundTipToggle
                )
            }
        }
    }
}
