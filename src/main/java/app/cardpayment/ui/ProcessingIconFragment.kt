/*
 * Shows a processing icon animation. The layout is inflated and the icon view looked up in
 * onViewCreated. Only when onCardReadFailed arrives is the themed animation built and started and
 * the postponed enter transition released. Since iconView is lateinit, that callback must come
 * after onViewCreated.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.theming.getResourceIdAttr
import cardreader.ui.impl.AttrResources
import cardreader.ui.impl.IdResources
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable
import payment.reader.ReaderStateMachine
import java.util.concurrent.TimeUnit

/**
 * Shows processing icon.
 */
internal class ProcessingIconFragment : PaymentViewBinder() {

    private lateinit var iconView: ImageView
    private var animation: LazyAnimatedVectorDrawable? = null

    override fun onCardReadFailed(state: ReaderStateMachine.ReaderState.TippingDecisionState) {
        // The animation stays null when the context is gone or the theme attribute has no resource
        // id. In that case nothing animates, but the transition is still released.
        animation = context?.theme?.let {
            it.getResourceIdAttr(
                AttrResources.e
            )?.let { resId -> LazyAnimatedVectorDrawable(iconView, resId) }
        }
        animation?.start()
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The transition starts after at most one second even if onCardReadFailed never arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(cardreader.ui.impl.LayoutIds.V, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the animation started in onCardReadFailed when the view is torn down.
        animation?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconView = view.findViewById(IdResources.U2)
    }

    /**
     * A factory object, so ProcessingIconFragment() can be passed wherever a () ->
     * ProcessingIconFragment is expected.
     */
    companion object : () -> ProcessingIconFragment {
        override fun invoke(): ProcessingIconFragment = ProcessingIconFragment()
    }
}
