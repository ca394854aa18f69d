/*
 * Shows whether a gratuity applies by swapping an animated on or off icon and toggling a subtitle.
 * onViewCreated looks up the container, icon, title and subtitle views, and showGratuity writes to
 * them. showGratuity must therefore run only after the view exists, or reading the lateinit fields
 * throws. The animation it creates is kept in a field so onDestroyView can stop it before the view
 * is torn down.
 */
package app.gratuity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import ui.ext.setVisible

internal class GratuityFragment : Fragment() {
    private lateinit var container: ViewGroup
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var subTitle: TextView

    private var iconAnimation: AnimatedVectorDrawableCompat? = null

    fun showGratuity(gratuityAmount: Long?) {
        // Without an attached context, nothing is updated and the previous icon and texts stay as
        // they were.
        val context = context ?: return

        // Null, zero and negative amounts all count as no gratuity. For example, 0 shows the off
        // icon and hides the subtitle, while 150 shows the on icon and the subtitle.
        val hasGratuity = gratuityAmount != null && gratuityAmount > 0
        val shownIcon =
            if (hasGratuity) DrawableResources.gratuityOn else DrawableResources.gratuityOff

        val animation = AnimatedVectorDrawableCompat.create(context, shownIcon)
        // The field is overwritten even when create returns null, so a later stopAnimation then
        // does nothing.
        iconAnimation = animation
        if (animation != null) {
            icon.setImageDrawable(animation)
            // Starting is deferred by 400 ms through the view's message queue, so the drawable is
            // shown first and then animates.
            icon.postDelayed({ animation.start() }, 400)
        }
        title.text = getString(StringIds.gratuityTitle)
        subTitle.setVisible(hasGratuity)
        // The subtitle text is set whether or not it is visible.
        subTitle.text = getString(StringIds.gratuitySubTitle)
    }

    private fun stopAnimation() {
        iconAnimation?.clearAnimationCallbacks()
        iconAnimation?.stop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragmentGratuity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.container = view.findViewById(IdResources.gratuityContainer)
        icon = view.findViewById(IdResources.gratuityIcon)
        title = view.findViewById(IdResources.gratuityTitle)
        subTitle = view.findViewById(IdResources.gratuitySubTitle)
    }

    override fun onDestroyView() {
        // Callbacks are cleared and the animation is stopped before super tears down the view that
        // holds the drawable.
        stopAnimation()
        super.onDestroyView()
    }
}
