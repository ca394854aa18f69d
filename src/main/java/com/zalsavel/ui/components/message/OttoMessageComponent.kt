/*
 * Renders an inline message whose background, default leading icon and icon tint come from a
 * MessageType, with an optional title, description, dismiss icon and underlined link. Construction
 * wraps the styled attributes in MessageComponentAttributes, inflates the layout, then applies
 * each stored value through the public setters, so XML and runtime configuration take the same
 * path. Text setters hide their view for null or empty text, and the leading icon hides for
 * resource 0. setMessageType and setMessageStyle write back into componentAttributes, which the
 * init order fills first.
 */
package com.zalsavel.ui.components.message

import analytics.R
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import app.message2.InteractionMode
import app.message2.MessageComponentAttributes
import app.message2.MessageType
import compat.CompatResources
import ui.ext.setAccessibleTouchTarget
import ui.ext.setVisible
import ui.ext.underline

/**
 * Message component with a title, a description, a leading icon, an optional dismiss icon and an optional link.
 */
class OttoMessageComponent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in readAttributes during init; reading it any earlier throws, and the style setters
     * change it afterwards.
     */
    private lateinit var componentAttributes: MessageComponentAttributes

    /**
     * Every setter reached from applyAttributes looks its view up by id, so inflateLayout must
     * come before it.
     */
    init {
        readAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    /**
     * These getters search by id on each call and resolve only after inflateLayout.
     */
    val leadingIcon: ImageView get() = findViewById<ImageView>(R.id.leading_message_icon)

    val descriptionView: TextView get() = findViewById<TextView>(R.id.message_description)

    val linkButton: Button get() = findViewById<Button>(R.id.message_link_button)

    val titleView: TextView get() = findViewById<TextView>(R.id.message_title)

    val trailingIcon: ImageView get() = findViewById<ImageView>(R.id.trailing_message_icon)

    private fun setBackgroundStyle(@DrawableRes styleDrawable: Int) {
        background = CompatResources.getDrawable(context, styleDrawable)
    }

    /**
     * Forwards to setLeadingIconTint, so a resolved colour of 0 leaves the current tint in place.
     */
    private fun setIconTint(drawableTintResColor: Int) {
        setLeadingIconTint(drawableTintResColor)
    }

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.message_component, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val obtainStyledAttr = context.obtainStyledAttributes(attrs, R.styleable.OttoMessageComponent)
        componentAttributes = MessageComponentAttributes(obtainStyledAttr)
    }

    private fun applyAttributes() {
        // setMessageType runs first so the style's default icon and tint are applied, then
        // leadingIconRes and titleColor override them. A leadingIconRes of 0 hides the icon, while
        // a titleColor of 0 keeps the style's tint.
        componentAttributes.let { messageAttributes ->
            setMessageType(
                    messageType = messageAttributes.interactionMode,
                    messageStyle = messageAttributes.messageType
            )

            setLeadingIconResource(messageAttributes.leadingIconRes)
            setLeadingIconTint(messageAttributes.titleColor)

            setTitle(messageAttributes.headerText)
            setDescription(messageAttributes.bodyText)

            setDismissible(messageAttributes.isDismissible)
            setLink(messageAttributes.captionText)

            setLeadingIconDescription(messageAttributes.titleText)
            setTrailingIconContentDescription(messageAttributes.iconLabel)
            setTitleContentDescription(messageAttributes.primaryActionText)
            setDescriptionContentDescription(messageAttributes.attrMessageTag)
            setLeadingIconContentDescription(messageAttributes.subtitleText)
            setRootContentDescription(messageAttributes.footer)
        }
    }

    fun setDescription(text: CharSequence?) {
        descriptionView.run {
            this.text = text
            setVisible(!text.isNullOrEmpty())
        }
    }

    /**
     * A listener is attached only in the visible case, and tapping the trailing icon hides the
     * whole component, not just the icon. Passing false later hides the icon but keeps any
     * listener set before.
     */
    fun setDismissible(dismissible: Boolean) {
        trailingIcon.run {
            setVisible(dismissible)
            if (dismissible) {
                setOnClickListener { this@OttoMessageComponent.setVisible(false) }
            }
        }
    }

    fun setRootContentDescription(contentDescription: String?) {
        setContentDescription(contentDescription)
    }

    fun setLeadingIconContentDescription(contentDescription: String?) {
        linkButton.setContentDescription(contentDescription)
    }

    /**
     * Stores the style first, then resolves iconColor against the current theme into a colour int
     * for the tint.
     */
    fun setMessageStyle(messageStyle: MessageType) {
        componentAttributes.messageType = messageStyle

        // General styling
        setBackgroundStyle(messageStyle.background)

        // Set the leading icon for the chosen style.
        setLeadingIconResource(messageStyle.defaultLeadingIcon)
        setIconTint(ResourcesCompat.getColor(resources, messageStyle.iconColor, context.theme))
    }

    fun setTitleContentDescription(contentDescription: String?) {
        titleView.setContentDescription(contentDescription)
    }

    fun setTitle(title: String?) {
        titleView.run {
            text = title
            setVisible(!title.isNullOrEmpty())
        }
    }

    /**
     * The InteractionMode is only stored here; every visible change comes from setMessageStyle.
     */
    fun setMessageType(messageType: InteractionMode, messageStyle: MessageType) {
        componentAttributes.interactionMode = messageType
        setMessageStyle(messageStyle)
    }

    fun setTrailingIconContentDescription(contentDescription: String?) {
        trailingIcon.setContentDescription(contentDescription)
    }

    fun setLeadingIconDescription(contentDescription: String?) {
        leadingIcon.setContentDescription(contentDescription)
    }

    fun setLeadingIconResource(@DrawableRes drawableResId: Int) {
        leadingIcon.run {
            setImageResource(drawableResId)
            setVisible(drawableResId != 0)
        }
    }

    /**
     * ColorStateList.valueOf applies one colour to all states, so 0xFFFF0000 tints the icon red
     * whether it is pressed or not.
     */
    fun setLeadingIconTint(drawableTintResColor: Int) {
        // A value of 0 leaves the current tint untouched
        drawableTintResColor.takeIf { it != 0 }?.let {
            leadingIcon.run {
                ColorStateList.valueOf(it).also { colorStateList ->
                    ImageViewCompat.setImageTintList(this@run, colorStateList)
                }
            }
        }
    }

    /**
     * Underlining and touch-target sizing run even when the text is empty and the button is
     * hidden. The default empty action replaces any earlier click listener, so pass the action
     * here or call setLinkAction after setLink.
     */
    fun setLink(text: String?, action: (View) -> Unit = {}) {
        linkButton.run {
            this.text = text
            setVisible(!text.isNullOrEmpty())
            underline()
            setAccessibleTouchTarget()
        }

        setLinkAction(action)
    }

    fun setLinkAction(action: (View) -> Unit) {
        // Each call installs a new listener, replacing the previous one.
        linkButton.setOnClickListener { action(it) }
    }

    fun setDescriptionContentDescription(contentDescription: String?) {
        descriptionView.contentDescription = contentDescription
    }
}
