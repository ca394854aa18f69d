/*
 * Shows details for one paired card reader: a header row reflecting connection or firmware-update
 * progress, then rows for model, serial, software versions and capability, plus a dialog to forget
 * the reader. The activity-scoped view model's state stream drives it all: each ReaderInfo state
 * makes showReaderState rebuild the whole item list, hand it to ReaderInfoAdapter and retitle the
 * toolbar. The adapter calls back into onForgetReader, whose confirmation dispatches ForgetReader
 * to the view model. Analytics events go through three function-typed fields, one of which clears
 * itself after its first call.
 */
package app.cardreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import app.readers.settings.ReadersSettingsViewModel.State
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.CardReaderInfo
import cardreader.isCapable
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringResources
import cardreader.ui.impl.ThemeResources
import asn1.CardReaderState
import asn1.UpdateState
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

internal class ReaderListFragment : Fragment() {

    /**
     * Activity-scoped, so the state seen here comes from the same instance other fragments of the
     * activity obtain this way.
     */
    private val viewModel: PairViewModel by activityViewModels()
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReaderInfoAdapter
    private var dialog : AlertDialog? = null

    /**
     * Built and started only on first access; onDestroyView checks isInitialized so it never
     * creates the drawable just to stop it.
     */
    private val animation: Lazy<AnimatedVectorDrawableCompat?> = lazy {
        AnimatedVectorDrawableCompat.create(
            requireContext(), DrawableResources.readerAnimation
        )?.apply {
            start()
        }
    }

    // Tracks only the first details view, then clears itself.
    private var onReaderSelected: ((CardReaderState) -> Unit)? = {
        val event = ReaderEvent.ViewedReaderDetails(it)
        CardReaderFeature.get().analytics.track(event)
        onReaderSelected = null
    }

    private var onDialogShown: (CardReaderState) -> Unit = {
        CardReaderFeature.get().analytics.track(ReaderEvent.ViewedForgetPopup(it))
    }

    private var onReaderForgotten: (CardReaderState) -> Unit = {
        CardReaderFeature.get().analytics.track(ReaderEvent.ClickedForgetReader(it))
    }

    /**
     * Picks one of two string resources from isCapable and resolves it through the fragment, so it
     * needs the fragment to be attached.
     */
    private fun CardReaderInfo.getReaderTitle(): String {
        val id = if (isCapable()) {
            StringResources.readerCapable
        } else {
            StringResources.readerNotCapable
        }
        return getString(id)
    }

    private fun onForgetReader(reader: CardReaderState) {
        // Held in a field so onDestroyView can dismiss it if the view is torn down while the
        // dialog is open.
        dialog = with(AlertDialog.Builder(requireActivity(), ThemeResources.alertDialog)) {
            setTitle(getString(StringResources.forgetReaderTitle))
            // Every "%@" placeholder in the message text is replaced by the reader's name.
            setMessage(getString(StringResources.forgetReaderMessage).replace("%@", reader.info.name))
            // Confirming forgets the reader by its tag, closes the dialog and tracks the click;
            // cancelling only closes it and tracks nothing.
            setPositiveButton(getString(android.R.string.ok)) { di, _ ->
                viewModel.dispatch(ReadersSettingsViewModel.Intent.ForgetReader(reader.tag))
                di.dismiss()
                onReaderForgotten(reader)
            }
            setNegativeButton(getString(android.R.string.cancel)) { di, _ -> di.dismiss() }
            create()
        }
        dialog?.show()
        // Tracked right after show, so each opening of the dialog records one event whichever
        // button is pressed.
        onDialogShown(reader)
    }

    private fun showReaderState(state: State.ReaderInfo) {
        // Built from scratch on every state, so rows from a previous state never linger.
        val list: MutableList<ReaderInfoAdapter.ItemType> = ArrayList()

        val reader = state.reader
        // Integrated readers cannot be forgotten, so every header row built below hides the forget
        // button for them.
        val unpairAllowed = reader.info.capabilities.isIntegratedReader.not()

        val style = ReaderStyleMapper.styleFor(
            reader.info.model,
            reader.info.color
        )

        // removePrefix only acts when the joined text starts with that literal, and replace then
        // drops every remaining occurrence, including any inside the reader's name.
        val name =
            "${getString(StringResources.readerNamePrefix)} ${state.reader.info.name}"
                .removePrefix("Acme ")
                .replace("Acme ", "")

        // One model always shows a fixed localized name instead of the built one.
        val readerName =
            if (reader.info.model == ReaderModel.MirivoTouchV1) getString(StringResources.mirivoReaderName)
            else name
        // Only an updating reader whose update has Finished is shown as connected; any
        // non-updating state produces a disconnected header.
        when (reader) {
            is CardReaderState.CardReaderUpdating -> {
                when (val updateState = reader.updateState) {
                    is UpdateState.Downloading -> {
                        val initiateTitle = getString(StringResources.updateProgressTitle)
                        // Rounds up, so a progress of 42.1 becomes 43 and the title gets "43%" in
                        // place of its "%@".
                        val progress = ceil(updateState.progress).toInt()
                        val percent = progress.toString() + "%"
                        val title = initiateTitle.replace("%@", percent)
                        val subTitle = StringResources.updateSubtitle

                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                progress = progress,
                                progressTitle = title,
                                progressColor = ColorResources.progressPrimary,
                                readerImage = style.iconRes,
                                description = subTitle,
                                readerName = readerName,
                                showForgetReaderButton = unpairAllowed,
                                reader = reader
                            )
                        )
                    }
                    is UpdateState.Failed -> {
                        val title = getString(StringResources.updateFailedTitle)

                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                progress = -1,
                                progressTitle = title,
                                progressColor = ColorResources.progressPrimary,
                                readerImage = style.iconRes,
                                description = null,
                                readerName = readerName,
                                showForgetReaderButton = unpairAllowed,
                                reader = reader
                            )
                        )
                    }
                    is UpdateState.Started -> {
                        // Started shows a fixed 0% title and, unlike Downloading, uses the
                        // secondary progress colour.
                        val title = getString(StringResources.updateProgressTitle)
                            .replace("%@", "0%")

                        val subTitle = StringResources.updateSubtitle

                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                progress = 0,
                                progressTitle = title,
                                progressColor = ColorResources.progressSecondary,
                                readerImage = style.iconRes,
                                description = subTitle,
                                readerName = readerName,
                                showForgetReaderButton = unpairAllowed,
                                reader = reader
                            )
                        )
                    }
                    is UpdateState.Finished -> {
                        list.add(
                            ReaderInfoAdapter.ItemType.InfoPresentation(
                                readerImage = style.iconRes,
                                showForgetReaderButton = unpairAllowed,
                                readerName = readerName,
                                reader = reader,
                                connected = true
                            )
                        )
                    }
                    is UpdateState.Waiting -> {
                    }
                }
            }
            else -> {
                list.add(
                    ReaderInfoAdapter.ItemType.InfoPresentation(
                        readerImage = style.iconRes,
                        showForgetReaderButton = unpairAllowed,
                        readerName = readerName,
                        reader = reader,
                        connected = false
                    )
                )
            }
        }

        // The detail rows always follow the header in this fixed order.
        list += listOfNotNull(
            ReaderInfoAdapter.ItemType.DetailText(StringResources.modelLabel, getString(style.textRes)),
            ReaderInfoAdapter.ItemType.DetailText(StringResources.serialLabel, reader.info.serial),
            ReaderInfoAdapter.ItemType.DetailText(StringResources.softwareVersionLabel, reader.info.software.softwareVersionName),
            ReaderInfoAdapter.ItemType.DetailText(StringResources.softwareBuildLabel, reader.info.software.softwareVersionCode.toString()),
            reader.info.software.firmwareVersion.let {
                ReaderInfoAdapter.ItemType.DetailText(StringResources.softwareConfigurationLabel, it)
            },
            ReaderInfoAdapter.ItemType.DetailText(StringResources.capabilityLabel, reader.info.getReaderTitle())
        )

        // The list is replaced wholesale, so the adapter is told to redraw every row.
        adapter.items = list
        adapter.notifyDataSetChanged()

        with(toolbar) {
            // The toolbar shows the raw reader name, stripping that literal only from its start;
            // contentDescription is read back from the title just set.
            title = state.reader.info.name.removePrefix("Acme ")
            contentDescription = title.toString()
        }

        // Posting defers the transition start until after the queued layout of the new rows has
        // run.
        recyclerView.post { startPostponedEnterTransition() }

        // Null after its first call, so only the first ReaderInfo state this fragment instance
        // renders is tracked.
        onReaderSelected?.invoke(state.reader)
    }


    private val stateObserver: Observer<State> = Observer {
        when (it) {
            is State.ReaderInfo -> showReaderState(it)
            else -> {}
        }
    }

    private fun onBackClick(view: View) {
        // Does nothing when the fragment is no longer attached to an activity.
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.readerDetails, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animation.takeIf { it.isInitialized() }?.value?.stop()
        // Dismissing here keeps an open dialog from outliving the view it was shown over.
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Held until showReaderState posts startPostponedEnterTransition, or for one second at
        // most.
        postponeEnterTransition(1L, TimeUnit.SECONDS)

        toolbar = view.findViewById(IdResources.readerDetailsToolbar)
        toolbar.setNavigationOnClickListener(::onBackClick)

        recyclerView = view.findViewById(IdResources.readerDetailsList)
        // The adapter gets onForgetReader as its forget callback, so the dialog opens from a row's
        // button.
        adapter = ReaderInfoAdapter(
            layoutInflater,
            ::onForgetReader
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Tied to the view lifecycle, so observation stops with onDestroyView; delivery only
        // starts once that owner reaches STARTED, after toolbar, recyclerView and adapter are set.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
    }

    companion object {
        fun newInstance(): Fragment {
            return ReaderListFragment()
        }
    }
}
