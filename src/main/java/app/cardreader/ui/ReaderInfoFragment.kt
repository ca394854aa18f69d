/*
 * Displays the reader models offered by a view model shared with the activity as a list, and lets
 * the user pick one or open a page to buy a reader. onViewCreated postpones the enter transition
 * and wires the toolbar, adapter, layout manager and an animated reader drawable. It then observes
 * the view model state for as long as the view lives. Only SelectModel states are rendered, one
 * row per available model, and tapping a row dispatches a SelectModel intent back to the view
 * model.
 */
package app.cardreader.ui

import app.tracking.ReaderEventTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.PluralIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.util.RestartingAnimationCallback
import readers.pairing.DetectedReaders
import java.util.concurrent.TimeUnit
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import ui.reader.style.ReaderStyleMapper
import cardreader.Translations

class ReaderInfoFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReaderListAdapter
    private lateinit var toolbar: Toolbar

    /**
     * Created once per view and shared by every row that has powered-on readers. It is stopped and
     * its callbacks cleared in onDestroyView.
     */
    private var animation: AnimatedVectorDrawableCompat? = null

    private var buyReaderAction: () -> Unit = { CardReaderFeature.instance.analytics.track(ReaderEventTracker.ReaderEvent.ClickedBuyReaderInWizard) }

    /**
     * Scoped to the hosting activity, so its state and intents are shared with that activity's
     * other fragments.
     */
    private val viewModel by activityViewModels<PairViewModel>()

    companion object {

        fun createFragment(): Fragment = ReaderInfoFragment()

    }

    /**
     * A single observer instance, registered with the view lifecycle owner so updates stop when
     * the view is destroyed.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> { state -> handleState(state) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragmentReaderList, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation callback was built with this view's recyclerView, so it is cleared before
        // the animation is stopped once the view is gone.
        animation?.clearAnimationCallbacks()
        animation?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits for the first rendered state, or for at most one second if no
        // state arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        recyclerView = view.findViewById(IdResources.recyclerView)
        toolbar = view.findViewById(IdResources.toolbar) as Toolbar

        toolbar.setNavigationOnClickListener { (activity as? ComponentActivity)?.onBackPressed() }
        adapter = ReaderListAdapter(layoutInflater, ::onBuyReaderClick)

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // create returns null when the drawable can't be loaded, and rows then get a null
        // animation.
        animation = AnimatedVectorDrawableCompat.create(view.context, DrawableResources.readerAnimation)
            ?.apply {
                 registerAnimationCallback(RestartingAnimationCallback(recyclerView, this))
            }
        recyclerView.adapter = adapter

        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
    }


    /**
     * Other states, and null, are ignored, which leaves the current list in place.
     */
    private fun handleState(state: ReadersSettingsViewModel.State?) {
        when (state) {
            is ReadersSettingsViewModel.State.SelectModel -> renderState(state)
            else -> Unit
        }
    }

    private fun onBuyReaderClick() {
        val translator = CardReaderFeature.instance.translations
        val url = translator.translate(Translations.TranslationSource.Account, StringIds.buyReaderUrl)
        // The URL is looked up in the account translations. The analytics event is sent only after
        // startActivity returns, so it is not sent if the launch throws.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

        buyReaderAction()
    }

    private fun onReaderInfoClick(reader: ReaderModel) {
        viewModel.dispatch(ReadersSettingsViewModel.Intent.SelectModel(reader))
    }

    private fun renderState(state: ReadersSettingsViewModel.State.SelectModel) {
        // The whole list is rebuilt and every row redrawn. Posting the transition start lets the
        // RecyclerView handle the change first.
        adapter.items = state.availableModels.map { it.toReaderItem() }
        adapter.notifyDataSetChanged()

        recyclerView.post {
            startPostponedEnterTransition()
        }
    }

    private fun DetectedReaders.toReaderItem() : ReaderListAdapter.ReaderItem {
        val styles = ReaderStyleMapper.styleFor(readerModel, ReaderColor.Unknown)
        // Only powered-on readers count. For example, three detected readers with two powered on
        // give "2 " followed by the readersCount plural for 2, plus the animation. None powered on
        // gives null for both.
        val detectedReaders = detected.filter { it.isPowerOn }
        return ReaderListAdapter.ReaderItem(
            readerModel,
            ::onReaderInfoClick,
            styles.iconRes,
            styles.textRes,
            StringIds.connectedReaderTitle,
            if (detectedReaders.isNotEmpty()) {
                detectedReaders.size.toString() + " " + resources.getQuantityString(PluralIds.readersCount, detectedReaders.size)
            } else {
                null
            },
            if (detectedReaders.isNotEmpty()) animation else null
        )
    }
}
