/*
 * Animates bounds like ChangeBounds, but can measure the start or end bounds on another view,
 * found by id among the ancestors of the moving view. Both capture methods merge the target's
 * values into the moving view's map. createAnimator builds end values from the end target when
 * none exist, so the moving view travels between the two targets' bounds.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionValues
import cardreader.ui.impl.SlideAttributes

/**
 * [ChangeBounds] extension, finds target view by custom resource id and interpolates its bounds.
 */
class ChangeBoundsByTarget : ChangeBounds {

    /**
     * -1 means no id was set in XML, so the view's own bounds are captured.
     */
    private var startTargetId: Int = -1
    private var endTargetId: Int = -1

    /**
     * Walks up from the parent, and findViewById searches each ancestor's whole subtree, so the
     * nearest ancestor holding the id wins. Returns null for a null view or when no ancestor holds
     * the id.
     */
    private fun findTargetView(
        id: Int,
        sourceView: View?
    ): TransitionValues? {
        var parent = sourceView?.parent as? ViewGroup
        while (parent != null) {
            parent.findViewById<View>(id)?.also {
                return TransitionValues(it)
            }
            parent = parent.parent as? ViewGroup
        }
        return null
    }

    constructor() : super()

    @SuppressLint("Recycle")
    constructor(
        context: Context, attr: AttributeSet
    ) : super(context, attr) {
        context.obtainStyledAttributes(attr, SlideAttributes.ChangeBoundsByTarget).also {
            try {
                startTargetId =
                    it.getResourceId(SlideAttributes.ChangeBoundsByTarget_startTargetId, -1)
                endTargetId =
                    it.getResourceId(SlideAttributes.ChangeBoundsByTarget_endTargetId, -1)
            } finally {
                it.recycle()
            }
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        if (startTargetId != -1) {
            findTargetView(
                id = startTargetId,
                sourceView = transitionValues.view
            )?.also {
                super.captureStartValues(it)
                // The target is captured separately and its entries copied over, so the values
                // stay keyed to the moving view.
                it.values?.forEach { (key, value) ->
                    transitionValues.values?.put(key, value)
                }
                return
            }
        }
        super.captureStartValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        if (endTargetId != -1) {
            findTargetView(
                id = endTargetId,
                sourceView = transitionValues.view
            )?.also {
                super.captureEndValues(it)
                it.values?.forEach { (key, value) ->
                    transitionValues.values?.put(key, value)
                }
                return
            }
        }
        super.captureEndValues(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without end values, the end target is measured and its view swapped for the start view
        // so that view moves; no target gives no animator.
        val end = endValues ?: findTargetView(
            id = endTargetId,
            sourceView = startValues?.view
        )?.apply {
            super.captureEndValues(this)
            view = startValues?.view
        } ?: return null
        return super.createAnimator(sceneRoot, startValues, end)
    }
}
