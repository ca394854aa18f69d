/*
 * A base screen for a completed result. It shows the title from getContent and plays an animated
 * check mark, then calls onAnimationEnd so subclasses can react. onViewCreated binds the views and
 * starts the animation. onDestroyView stops the animation and clears its callbacks, so the
 * subclass isn't called back after its view is gone.
 */
package app.result

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import qrc.R

abstract class CompletionFragment : Fragment() {
    private lateinit var completedTitle: TextView
    private lateinit var completionCheck: ImageView
    /**
     * Kept so that the animation can be stopped and its callbacks cleared. It is null before the
     * start, after destroy, or when the drawable can't be created.
     */
    private var checkAnimation: AnimatedVectorDrawableCompat? = null

    abstract fun getContent(): CompletionContent

    abstract fun onAnimationEnd()

    private fun bindCompletedTitle() {
        completedTitle.text = getString(getContent().approvedTitle)
    }

    private fun startCheckAnimation() {
        AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.animated_check_green).also {
            checkAnimation = it
            // If the drawable can't be created, the check stays empty and onAnimationEnd is never
            // called.
            if (it == null) return
            completionCheck.setImageDrawable(it)

            stopCheckAnimation()

            it.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    // With no argument, this resolves to the fragment's abstract onAnimationEnd,
                    // not the callback's own override.
                    onAnimationEnd()
                }
            })

            it.start()
        }
    }

    private fun stopCheckAnimation() {
        checkAnimation?.run {
            if (isRunning) {
                stop()
            }

            clearAnimationCallbacks()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_completion, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopCheckAnimation()
        // Dropping the reference makes any later stopCheckAnimation call do nothing.
        checkAnimation = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        completedTitle = view.findViewById(R.id.completedTitle)
        completionCheck = view.findViewById(R.id.completionCheck)

        bindCompletedTitle()
        startCheckAnimation()
    }
}
