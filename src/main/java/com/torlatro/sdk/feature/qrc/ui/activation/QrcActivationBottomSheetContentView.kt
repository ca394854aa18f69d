/*
 * Shows an activation detail title, plus body text whose tagged segments become clickable link
 * spans. Instances are built through Factory.create, which fills in both texts right away. A click
 * on any link type is forwarded to the listener registered through observeLifecycle, which is
 * cleared when the owner is destroyed.
 */
package com.torlatro.sdk.feature.qrc.ui.activation

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.torlatro.sdk.feature.qrc.ui.observer.runOnDestroy
import nl.ColorResources
import nl.IdResources
import nl.LayoutResources
import ui.activation.LinkText
import ui.activation.LinkType

class QrcActivationBottomSheetContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object Factory {
        fun create(
            context: Context, activationDetailTitle: String, activationDetailBody: String
        ): QrcActivationBottomSheetContentView = QrcActivationBottomSheetContentView(context).apply {
            updateDetails(activationDetailTitle, activationDetailBody)
        }
    }

    interface TypeClickListener {
        fun onTypeClicked(type: LinkType)
    }

    init {
        inflate(context, LayoutResources.qrcActivationBottomSheetContent, this)
    }

    private val titleView: TextView = findViewById(IdResources.activationDetailTitle)
    private val bodyView: TextView = findViewById(IdResources.activationDetailBody)

    private var typeListener: TypeClickListener? = null

    private fun updateDetails(activationDetailTitle: String, activationDetailBody: String) {
        titleView.text = activationDetailTitle
        // A link is registered for every LinkType under its tag. Each click reads typeListener at
        // click time, so a listener registered after create still receives the clicks.
        val spannable = LinkText(activationDetailBody, ContextCompat.getColor(context, ColorResources.linkColor)).apply {
            LinkType.values().forEach { type ->
                addLink(type.tag) {
                    typeListener?.onTypeClicked(type) }
            }
        }.buildSpannable()
        bodyView.text = spannable
        // Without LinkMovementMethod, the clickable spans would not respond to taps.
        bodyView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Observing the lifecycle of the host
     */
    fun observeLifecycle(owner: LifecycleOwner, listener: TypeClickListener) {
        owner.lifecycle.runOnDestroy {
            // The listener is cleared only if it is unchanged, so a listener registered later by
            // another owner survives this owner's destruction.
            if (typeListener == listener) {
                typeListener = null
            }
        }
        // register listener
        typeListener = listener
    }
}
