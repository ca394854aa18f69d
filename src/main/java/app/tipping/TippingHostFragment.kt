/*
 * Hosts the tipping settings screen. It inflates a layout with a toolbar, an underlined link and a
 * message component, and owns a child container that starts with TippingSettingsFragment2. The URI
 * from newInstance's arguments is required; onViewCreated throws without it. Child fragments call
 * setToolbarTitle, applyStatusBarInsets and replaceContent to drive the shared toolbar and to swap
 * screens. Each swap goes on the back stack, so the toolbar's back arrow, which forwards to the
 * activity's back handling, pops it. The link reports an analytics event built from the current
 * child's arguments, then opens the URI in another activity.
 */
package app.tipping

import insets.applySystemInsets
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.toSpanned
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.FontResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.ThemeResources
import app.tracking.ReaderEventTracker.ReaderEvent
import com.zalsavel.ui.components.message.OttoMessageComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.util.spToPx
import navigation.BaseFeatureFragment

class TippingHostFragment : BaseFeatureFragment() {

    private lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().setTheme(ThemeResources.h)
        return inflater.inflate(LayoutIds.g, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireNotNull throws IllegalArgumentException with this message when the fragment was
        // not built through newInstance or the key holds null.
        val dataUri = requireNotNull(
            arguments?.getString("TippingSettings.MarketData.Uri"),
        ) { "Unknown market data URI" }

        toolbar = view.findViewById<Toolbar>(IdResources.w4).apply {
            setNavigationIcon(DrawableResources.F)
            // BlendModeColorFilter needs API 29, so older versions tint with the PorterDuff
            // overload; mutate() keeps the tint off other users of the same drawable.
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                navigationIcon?.mutate()?.let {
                    it.colorFilter = BlendModeColorFilter(requireContext().getColor(ColorResources.b), BlendMode.SRC_IN)
                }
            } else {
                navigationIcon?.mutate()?.setColorFilter(
                    ContextCompat.getColor(requireContext(), ColorResources.b),
                    PorterDuff.Mode.SRC_IN,
                )
            }
            setNavigationOnClickListener(::onBackClicked)
        }
        view.findViewById<TextView>(IdResources.s4).apply {
            text = SpannableStringBuilder().apply {
                val span = UnderlineSpan()
                // The builder is fresh, so start is 0 and the underline covers the whole appended
                // string.
                val start = this.length
                append(getString(StringIds.q))
                setSpan(span, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.toSpanned()
            setOnClickListener { onMarketLinkClicked(dataUri, it) }
        }
        view.findViewById<OttoMessageComponent>(IdResources.b4).apply {
            setLeadingIconResource(0)
            // Font resources need API 26 and setLineHeight needs API 28; older versions keep the
            // title's default font and spacing.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                titleView.typeface = resources.getFont(FontResources.a)
            }
            if (SDK_INT >= Build.VERSION_CODES.P) {
                titleView.setLineHeight(20.spToPx(context).toInt())
            }
        }

        // After recreation the fragment manager restores the child itself, so the first child is
        // added only while the container is empty, which avoids a duplicate.
        if (childFragmentManager.findFragmentById(IdResources.u4) == null) {
            childFragmentManager.commit {
                add(IdResources.u4, TippingSettingsFragment2())
            }
        }
    }

    /**
     * Records each swap under stackTag, so back returns to the previous child instead of leaving
     * the host.
     */
    fun replaceContent(
        fragment: Fragment,
        stackTag: String,
    ) {
        childFragmentManager.commit {
            replace(IdResources.u4, fragment)
            addToBackStack(stackTag)
        }
    }

    fun applyStatusBarInsets() {
        // first() throws NoSuchElementException when the toolbar has no child views; the insets go
        // to that first child, not to the toolbar.
        toolbar.children.first().applySystemInsets(top = true, consume = true)
    }

    fun setToolbarTitle(@StringRes titleRes: Int) {
        toolbar.setTitle(titleRes)
        // The subtitle formats StringIds.R0 with the resolved title as its argument.
        toolbar.setSubtitle(getString(StringIds.R0, getString(titleRes)))
    }

    private fun onBackClicked(v: View) {
        requireActivity().onBackPressed()
    }

    private fun onMarketLinkClicked(url: String, v: View) {
        reportTippingEnabled()
        // NEW_TASK starts the viewer in its own task; startActivity throws
        // ActivityNotFoundException when no activity handles the URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
    }

    private fun reportTippingEnabled() {
        // Reads the flag from whichever fragment is in the container at click time; it falls back
        // to false when there is no fragment, no arguments or no key.
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ClickedReadMore(
                childFragmentManager.findFragmentById(IdResources.u4)
                    ?.arguments?.getBoolean("TippingSettings.TippingEnabled.Key") ?: false,
                ReaderModel.MirivoTouchV1,
            )
        )
    }

    companion object {
        fun newInstance(marketDataUrl: String) = TippingHostFragment().apply {
            arguments = bundleOf("TippingSettings.MarketData.Uri" to marketDataUrl)
        }
    }
}
