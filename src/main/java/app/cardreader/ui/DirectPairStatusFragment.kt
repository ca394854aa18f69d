/*
 * Shows a full-screen status page when pairing a reader directly fails, then returns to the
 * previous screen on its own. It observes the activity-scoped pair view model's state and reacts
 * only to failure states, filling the toolbar, image and title and announcing the title to
 * accessibility services. The views are looked up in onViewCreated before the observer is
 * registered, because the observer writes to them. Its enter transition is held back until the
 * failure content is in place, or for one second at most.
 */
package app.cardreader.ui

import accessibility.announce
import accessibility.getAccessibilityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionInflater
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionResources
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import ui.reader.style.ReaderStyleMapper

internal class DirectPairStatusFragment : Fragment() {
    /**
     * Scoped to the hosting activity, so this fragment sees the same pairing state as the other
     * screens in that activity.
     */
    private val viewModel: PairViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated; touching these views before that point throws, because they are
     * lateinit.
     */
    private lateinit var titleText: TextView
    private lateinit var statusImage: ImageView
    private lateinit var toolbar: Toolbar

    /**
     * Only DirectPairFailed states drive this screen, and every one of them is shown as a failure.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> {
        if (it is ReadersSettingsViewModel.State.DirectPairFailed) {
            onDirectPairFailed(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the transition is set here; it does not run until startPostponedEnterTransition is
        // called or the postponement below times out.
        enterTransition = TransitionInflater
            .from(requireContext())
            .inflateTransition(TransitionResources.direct_pair_status_enter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_direct_pair_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Holds the enter transition until onDirectPairFailed starts it; if no failure state
        // arrives within one second, the transition runs anyway with the empty layout.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        titleText = view.findViewById(IdResources.direct_pair_status_title)
        statusImage = view.findViewById(IdResources.direct_pair_status_image)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener(this::onBackClicked)

        // Bound to the view lifecycle, so a recreated view gets a fresh subscription and no
        // updates reach views that have been destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
    }

    private fun onDirectPairFailed(state: ReadersSettingsViewModel.State.DirectPairFailed) {
        @StringRes val title = StringIds.direct_pair_failed_title

        // The announcement gives screen reader users the failure even though nothing on the page
        // takes focus.
        requireContext().getAccessibilityManager().announce(getString(title))
        // The color is passed as Unknown, so the style comes from the reader model alone; only its
        // text resource is used, as the toolbar title.
        val style = ReaderStyleMapper.styleFor(
            model = state.directPair.model,
            color = ReaderColor.Unknown
        )

        toolbar.setTitle(style.textRes)
        statusImage.setImageResource(DrawableResources.direct_pair_failed)
        titleText.setText(title)
        // Posting to the view's queue defers the transition until after the new title and image
        // have been handed to the views.
        titleText.post {
            startPostponedEnterTransition()
        }

        // Go back on its own once the configured delay has passed
        viewLifecycleOwner.lifecycleScope.launch {
            // The delay comes from an integer resource in milliseconds. The coroutine is tied to
            // the view lifecycle, so leaving the page earlier cancels the automatic back
            // navigation.
            delay(resources.getInteger(IntegerResources.direct_pair_status_dismiss_delay).toLong())
            activity?.onBackPressed()
        }
    }

    /**
     * The toolbar's navigation button does the same as the automatic dismissal.
     */
    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    companion object {
        fun newInstance(): Fragment = DirectPairStatusFragment()
    }
}
