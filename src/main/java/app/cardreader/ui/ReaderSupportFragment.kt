/*
 * Shows a help screen with a buy-a-reader button and an underlined contact-support link. The buy
 * button opens its translated link as soon as it is tapped. The support link only gets a click
 * listener from an Info state on the shared PairViewModel, and that state picks the V2 or general
 * link from the reader model. Each click records an analytics event and then launches an
 * ACTION_VIEW intent. If no app can handle the link, the error is logged with the info logger and
 * the user sees nothing.
 */
package app.cardreader.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.livedata.toLiveData
import app.logging3.Logger as Logger2
import app.readers.settings.ReadersSettingsViewModel
import app.tracking.ReaderEventTracker
import cardreader.Translations
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * ReaderSupportFragment allows the user to buy a new reader or go to support
 */
class ReaderSupportFragment : Fragment() {

    private lateinit var buyCardReader: Button
    private lateinit var contactSupport: TextView
    private lateinit var toolbar: Toolbar
    /**
     * Activity-scoped, so the Info state is the same one the other pairing screens see.
     */
    private val viewModel: PairViewModel by activityViewModels()

    private val stateObserver =
        Observer<ReadersSettingsViewModel.State> { handleState(it) }

    companion object {
        fun createFragment(): Fragment {
            return ReaderSupportFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.readerSupportFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener {
            onToolbarNavigate(it)
        }
        // A fixed title, unlike the status screen, which takes its title from the reader's style.
        toolbar.setTitle(StringIds.readerSupportTitle)
        buyCardReader = view.findViewById(IdResources.buyCardReader)
        buyCardReader.setOnClickListener {
            onBuyClicked(it)
        }
        contactSupport = view.findViewById(IdResources.contactSupport)
        // SpannedString.valueOf turns the builder into an immutable spanned text with the
        // underline kept.
        contactSupport.text = SpannedString.valueOf(
            SpannableStringBuilder().apply {
                val underlineStyle = UnderlineSpan()
                // The builder is empty here, so start is 0 and the underline covers exactly the
                // appended support text.
                val start = length
                append(getString(StringIds.contactSupport))
                setSpan(underlineStyle, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        )
        // Observed only after contactSupport is found, because Info states set its click
        // listener. Until one arrives, tapping the link does nothing.
        viewModel.state.toLiveData()
            .observe(viewLifecycleOwner, stateObserver)
    }

    private fun handleState(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.Info -> bindContactSupport(state)
            else -> {
                // ignored
            }
        }
    }

    private fun bindContactSupport(state: ReadersSettingsViewModel.State.Info) {
        val model = state.model
        // Only MirivoV2 gets the V2 support link; every other model gets the general one. A later
        // Info replaces the listener.
        val isV2Device = model == ReaderModel.MirivoV2
        contactSupport.setOnClickListener {
            // The event is tracked before the launch, so it is recorded even when no app can open
            // the link.
            logContactSupportClicked()
            openSupportLink(isV2Device)
        }
    }

    private fun openSupportLink(isV2Device: Boolean) {
        // The link is a translation keyed by the string id, so the URL comes from the Account
        // translation source and not from a literal.
        val translation = CardReaderFeature.instance.translations.translate(
            Translations.TranslationSource.Account,
            if (isV2Device) StringIds.supportLinkV2 else StringIds.supportLink
        )

        // Only ActivityNotFoundException is caught, and any other failure from startActivity
        // propagates.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(translation)))
        } catch (e: ActivityNotFoundException) {
            // The message includes the translated link, so the log shows which URL could not be
            // opened.
            Logger2.getInfoLogger().error("Error, no activity found to handle $translation", e)
        }
    }

    private fun onToolbarNavigate(view: View) {
        activity?.onBackPressed()
    }

    private fun onBuyClicked(view: View) {
        // Logs first and then opens, matching the order used by the support link.
        logBuyClicked()
        openBuyLink()
    }

    private fun openBuyLink() {
        // Uses the same Account translation source as the support links.
        val translation =
            CardReaderFeature.instance.translations.translate(Translations.TranslationSource.Account, StringIds.buyReaderLink)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(translation)))
        } catch (e: ActivityNotFoundException) {
            Logger2.getInfoLogger().error("Error, no activity found to handle $translation", e)
        }
    }

    private fun logBuyClicked() {
        CardReaderFeature.instance.analytics.track(ReaderEventTracker.ReaderEvent.ClickedBuyReaderInHelp)
    }

    private fun logContactSupportClicked() {
        CardReaderFeature.instance.analytics.track(ReaderEventTracker.ReaderEvent.ClickedContactSupport)
    }
}
