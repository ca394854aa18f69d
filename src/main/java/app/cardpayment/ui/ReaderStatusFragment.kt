/*
 * Shows the reader status screen and the card application picker as payment reader states arrive.
 * The callbacks onClosed, onCardRemoved, onError and onVerifying each set the visibility of the
 * root, the status texts, the app list dialog with its overlays and the accessibility helper. Each
 * also refills or clears the adapter and releases the enter transition that onCreate postponed.
 * onPinEntered instead shows a please-wait message and, two seconds later on the main looper,
 * reveals the root through a one-shot pending action. The app list dialog appears when the enter
 * transition ends if apps are already loaded, or straight from onError once that transition has
 * ended.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.cardpayment.AccessibilityMode
import cardreader.ui.impl.DimenIds
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.transition.SlideIn
import payment.reader.ReaderStateMachine
import java.util.concurrent.TimeUnit

class ReaderStatusFragment : PaymentViewBinder() {

  private lateinit var rootLayout: ConstraintLayout
  private lateinit var statusText: TextView
  private lateinit var statusSubtitleText: TextView
  private lateinit var appListAdapter: AppListAdapter

  private lateinit var appListDialog: View
  private lateinit var appListOverlayBackground: View
  private lateinit var appListOverlaySpeech: View
  private lateinit var appListDialogCancel: View

  private lateinit var accessibilityHelper: View

  /**
   * True until the enter transition ends; while it is true, onError leaves the dialog for the
   * transition listener to show.
   */
  private var showAppListOnEnter = true
  /**
   * One-shot action run by the handler. While it is non-null, showStatusMessage can still show the
   * wait message and schedule the reveal; once it has run it is cleared, so later calls do
   * nothing.
   */
  private var pendingAction: (() -> Unit)? = ::showConnectingToReader
  /**
   * Any message runs and then clears the pending action; the only message sent is what = 0, from
   * showStatusMessage.
   */
  private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
    pendingAction?.invoke()
    pendingAction = null
    true
  })

  private fun showStatusMessage() {
    pendingAction?.let {
      // The root stays hidden while the status texts show, until showConnectingToReader or a later
      // state callback makes it visible.
      rootLayout.visibility = View.INVISIBLE
      statusText.visibility = View.VISIBLE
      statusSubtitleText.visibility = View.VISIBLE

      statusText.setText(StringIds.INTERNAL_TITLE_CARDREADERPLEASEWAIT)
      statusSubtitleText.setText(StringIds.INTERNAL_MESSAGE_PLEASEWAITWHILEYOURPAYMENTISPROCESSEDDONOTTOUCHTHECARDREADER)

      startPostponedEnterTransition()
      // The hasMessages check stops repeat calls from queueing a second message; calls at 0 ms and
      // 500 ms still reveal the root once, at 2000 ms.
      if (!handler.hasMessages(0)) handler.sendEmptyMessageDelayed(0, 2_000)
    }
  }

  /**
   * Use delayed transition for the root visibility.
   */
  private fun showConnectingToReader() {
    val context = context
    // The message can arrive after the fragment is detached or while it is being removed; context
    // is then null or isRemoving is true, and the reveal is skipped.
    if (context != null && !isRemoving) {
      val transition = TransitionInflater.from(context).inflateTransition(TransitionIds.reader_status_reveal)
      rootLayout.visibility = View.VISIBLE
      TransitionManager.beginDelayedTransition(rootLayout, transition)
    }
  }

  /**
   * Custom transition to animate and fade in the text views
   */
  private fun createStatusTransition(): Transition {
    // Both texts slide in by the status_slide_distance dimension and fade in together.
    return TransitionSet().apply {
      SlideIn().apply {
        addTarget(statusSubtitleText)
        addTarget(statusText)
        setSlideDistance(resources.getDimension(DimenIds.status_slide_distance))
      }.also { addTransition(it) }
      Fade().apply {
        setMode(Fade.IN)
        addTarget(statusText)
        addTarget(statusSubtitleText)
      }.also { addTransition(it) }
    }
  }

  override fun onClosed(state: ReaderStateMachine.ReaderState.AuthorizingStateBase) {
    rootLayout.visibility = View.VISIBLE
    statusText.setText(StringIds.INTERNAL_TITLE_CARDREADERPLEASEWAIT)
    statusSubtitleText.setText(StringIds.INTERNAL_MESSAGE_PLEASEWAIT)

    // The texts are animated in only when an earlier state hid them; if they are already visible,
    // only their strings change.
    if (statusText.visibility == View.INVISIBLE) {
      val transition = createStatusTransition()
      TransitionManager.beginDelayedTransition(rootLayout, transition)

      statusText.visibility = View.VISIBLE
      statusSubtitleText.visibility = View.VISIBLE
    }

    appListDialog.visibility = View.GONE
    appListOverlayBackground.visibility = View.GONE
    appListOverlaySpeech.visibility = View.GONE

    // Cleared so that a later end of the enter transition finds no apps and leaves the dialog
    // hidden.
    appListAdapter.appNames = emptyList()
    appListAdapter.notifyDataSetChanged()

    accessibilityHelper.visibility = View.GONE

    startPostponedEnterTransition()
  }

  override fun onCardRemoved(state: ReaderStateMachine.ReaderState.CardEntryModeState) {
    rootLayout.visibility = View.VISIBLE

    // The texts are hidden but keep their please-wait strings, so a later onClosed fades them in
    // through createStatusTransition.
    statusText.visibility = View.INVISIBLE
    statusSubtitleText.visibility = View.INVISIBLE

    statusText.setText(StringIds.INTERNAL_TITLE_CARDREADERPLEASEWAIT)
    statusSubtitleText.setText(StringIds.INTERNAL_MESSAGE_PLEASEWAIT)

    appListDialog.visibility = View.GONE
    appListOverlayBackground.visibility = View.GONE
    appListOverlaySpeech.visibility = View.GONE
    accessibilityHelper.visibility = View.GONE

    appListAdapter.appNames = emptyList()
    appListAdapter.notifyDataSetChanged()

    startPostponedEnterTransition()
  }

  override fun onError(state: ReaderStateMachine.ReaderState.AppListState) {
    rootLayout.visibility = View.VISIBLE
    statusText.visibility = View.INVISIBLE
    statusSubtitleText.visibility = View.INVISIBLE
    statusText.setText(StringIds.INTERNAL_TITLE_CARDREADERPLEASEWAIT)
    statusSubtitleText.setText(StringIds.INTERNAL_MESSAGE_PLEASEWAIT)

    appListAdapter.appNames = state.apps
    appListAdapter.notifyDataSetChanged()

    // The helper shows only in speech mode; any other mode hides it.
    accessibilityHelper.visibility = if (state.info.mode is AccessibilityMode.SpeechMode) View.VISIBLE else View.GONE

    startPostponedEnterTransition()

    // Before the enter transition has ended, the listener added in onCreate shows the dialog
    // instead. After that, the dialog is shown here even when state.apps is empty.
    if (!showAppListOnEnter) {
      appListDialog.visibility = View.VISIBLE
      appListOverlayBackground.visibility = View.VISIBLE
      appListOverlaySpeech.visibility = View.VISIBLE
    }
  }

  override fun onPinEntered(state: ReaderStateMachine.ReaderState.ReaderReadyState) {
    showStatusMessage()
  }

  override fun onVerifying(state: ReaderStateMachine.ReaderState.VerifyingState) {
    rootLayout.visibility = View.VISIBLE
    statusText.visibility = View.INVISIBLE
    statusSubtitleText.visibility = View.INVISIBLE

    appListDialog.visibility = View.GONE
    appListOverlayBackground.visibility = View.GONE
    appListOverlaySpeech.visibility = View.GONE
    accessibilityHelper.visibility = View.GONE

    appListAdapter.appNames = emptyList()
    appListAdapter.notifyDataSetChanged()

    startPostponedEnterTransition()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        // Shows the dialog only if onError has already filled the adapter and the fragment is not
        // being removed; the flag is cleared either way.
        if (appListAdapter.appNames.isNotEmpty() && !isRemoving) {
          appListDialog.visibility = View.VISIBLE
          appListOverlayBackground.visibility = View.VISIBLE
          appListOverlaySpeech.visibility = View.VISIBLE
        }
        showAppListOnEnter = false
      }
    })
    // Released by startPostponedEnterTransition in showStatusMessage or any state callback, or
    // after one second.
    postponeEnterTransition(1, TimeUnit.SECONDS)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(LayoutIds.fragment_reader_status, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    rootLayout = view.findViewById(IdResources.reader_status_root)
    statusText = view.findViewById(IdResources.reader_status_text)
    statusSubtitleText = view.findViewById(IdResources.reader_status_subtitle)

    statusText.setText(StringIds.INTERNAL_TITLE_INITIAL_STATUS)
    rootLayout.visibility = View.INVISIBLE

    appListDialog = view.findViewById(IdResources.app_list_dialog)
    appListOverlayBackground = view.findViewById(IdResources.app_list_overlay_background)
    appListOverlaySpeech = view.findViewById(IdResources.app_list_overlay_speech)
    appListDialogCancel = view.findViewById(IdResources.app_list_dialog_cancel)

    accessibilityHelper = view.findViewById(IdResources.accessibility_helper)

    appListAdapter = AppListAdapter(layoutInflater)
    // Cancelling the app list goes through the activity's back handling, not a reader event.
    appListDialogCancel.setOnClickListener { activity?.onBackPressed() }

    val appListRecycler: RecyclerView = view.findViewById(IdResources.app_list_recycler)
    appListRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    appListRecycler.adapter = appListAdapter

    // -1 means no guideline override is set
    readGuidelinePercent(this, -1f).let { percentage ->
      if (percentage != -1f) {
        view.findViewById<Guideline>(IdResources.content_guideline).setGuidelinePercent(percentage)
      }
    }
  }

  inner class AppListAdapter(val inflater: LayoutInflater) : RecyclerView.Adapter<AppListViewHolder>() {
    /**
     * Replaced whole by the state callbacks, each time followed by notifyDataSetChanged.
     */
    var appNames: List<String> = emptyList()

    override fun getItemCount(): Int {
      return appNames.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListViewHolder {
      val view = inflater.inflate(LayoutIds.app_list_item, parent, false)
      return AppListViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppListViewHolder, position: Int) {
      holder.bindAppName(appNames[position])
    }
  }

  inner class AppListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(IdResources.app_list_item_label)

    init {
      view.setOnClickListener {
        // adapterPosition is the index into the state's apps list, because the adapter shows that
        // list in order.
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.SelectAppEvent(adapterPosition))
      }
    }

    fun bindAppName(name: String) {
      label.text = name
      // The content description repeats the name, so accessibility services announce the app.
      itemView.contentDescription = name
    }
  }

  companion object ReaderStatusFragmentFactory : Function0<BasePaymentFragment> {
    override operator fun invoke(): BasePaymentFragment {
      return ReaderStatusFragment()
    }
  }
}
