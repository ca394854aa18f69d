/*
 * A ConstraintLayout that inflates the notification banner layout into itself, then sets up its
 * card colour, title, body, image, call-to-action button and dismiss icon from XML attributes.
 * setupViews only passes attribute values to the public setters, so code can later change the same
 * parts through those setters. Button types are mapped between the nested ButtonType enum and
 * SumUpButtonType, and every type other than PRIMARY becomes TERTIARY.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.google.android.material.card.MaterialCardView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.SumUpNotificationBannerStyle
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex
import com.fenvevo.designlib.circuitui.utils.ThemeUtils

class SumUpNotificationBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The lookup runs unsynchronized on first access, which has to come after the inflate in init
     * has added the children; otherwise findViewById finds nothing.
     */
    private val materialCardView by lazy(LazyThreadSafetyMode.NONE) { findViewById<MaterialCardView>(R.id.notification_banner_material_card) }
    private val titleView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.notification_banner_title) }
    private val bodyView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.notification_banner_body) }

    private val imageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.notification_banner_image)
    }

    private val frameLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<FrameLayout>(R.id.notification_banner_frame_layout)
    }

    private val ctaButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<SumUpButton>(R.id.notification_banner_cta_button) }
    private val dismissButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.notification_banner_dismiss) }

    private var attributes: AttributeSet? = null

    init {
        // This must run before setupViews, because every setter goes through the lazy child views.
        inflate(context, R.layout.sumup_notification_banner, this)
        val typeArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpNotificationBanner,
            defStyleAttr,
            0,
        )
        this.attributes = attrs
        // The finally block recycles the TypedArray even when a setter throws.
        try {
            setupViews(typeArray)
        } finally {
            typeArray.recycle()
        }
    }

    private fun setupViews(attrs: TypedArray) {
        // When the attribute is absent, index 0 goes to SumUpNotificationBannerStyle.from.
        setBannerStyle(
            SumUpNotificationBannerStyle.from(
                attrs.getInt(
                    R.styleable.SumUpNotificationBanner_sumupNotificationBannerStyle,
                    0,
                ),
            ),
        )
        setTitle(attrs.getString(R.styleable.SumUpNotificationBanner_sumupTitle))
        setDescription(attrs.getString(R.styleable.SumUpNotificationBanner_sumupDescription))
        getButtonTypeFromIndex(
            attrs.getInt(
                R.styleable.SumUpNotificationBanner_sumupButtonType,
                0,
            ),
        ).run {
            // Any index that getButtonTypeFromIndex resolves to a non-PRIMARY type, including the
            // default 0 unless that maps to PRIMARY, ends up as TERTIARY here.
            setButtonType(
                when (this) {
                    SumUpButtonType.PRIMARY -> ButtonType.PRIMARY
                    else -> ButtonType.TERTIARY
                },
            )
        }
        // The button title is set only when the attribute is present; otherwise the button keeps
        // the text and visibility from the layout.
        attrs.getString(R.styleable.SumUpNotificationBanner_sumupNotificationBannerActionText)
            ?.let { setButtonTitle(it) }
        // A missing attribute gives resource id 0, which setImage treats as no image.
        setImage(attrs.getResourceId(R.styleable.SumUpNotificationBanner_sumupImage, 0))
        setDismissable(attrs.getBoolean(R.styleable.SumUpNotificationBanner_sumupNotificationBannerIsDismissable, false))
    }

    fun setBannerStyle(style: SumUpNotificationBannerStyle) {
        materialCardView.setCardBackgroundColor(
            ThemeUtils.getColorFromThemeAttribute(
                style.backgroundColorAttrRes,
                context,
                R.style.CircuitUITheme,
            ),
        )
    }

    /**
     * A null title leaves the title view untouched, while an empty title hides it and still sets
     * its text.
     */
    fun setTitle(title: CharSequence?) =
        title?.run {
            titleView.run {
                isVisible = title.isNotEmpty()
                text = title
            }
        }

    fun setDescription(description: CharSequence?) {
        bodyView.apply {
            // Unlike setTitle, a null description is applied: it clears the text and hides the
            // view.
            isVisible = !description.isNullOrEmpty()
            text = description
        }
    }

    fun setImage(imageResourceId: Int) {
        imageView.apply {
            // The image is hidden for id 0 or when the isSmallScreen resource is true; a nonzero
            // id on a small screen is still loaded but stays invisible.
            imageView.isVisible = imageResourceId != 0 && !resources.getBoolean(R.bool.isSmallScreen)
            setImageResource(imageResourceId)
        }
    }

    /**
     * Any earlier custom view is replaced, and nothing in this class hides the frame again.
     */
    fun setView(view: View) {
        frameLayout.apply {
            removeAllViews()
            addView(view)
            isVisible = true
        }
    }

    fun setButtonType(type: ButtonType) {
        ctaButton.setType(
            when (type) {
                ButtonType.PRIMARY -> SumUpButtonType.PRIMARY
                ButtonType.TERTIARY -> SumUpButtonType.TERTIARY
            },
        )
    }

    /**
     * A null title changes nothing, and an empty string hides the button.
     */
    fun setButtonTitle(buttonTitle: String?) =
        buttonTitle?.run {
            ctaButton.run {
                isVisible = buttonTitle.isNotEmpty()
                text = buttonTitle
            }
        }

    fun setDismissable(isBannerDismissable: Boolean) {
        dismissButton.run {
            isVisible = isBannerDismissable
        }
    }

    /**
     * Each call replaces the button's previous click listener.
     */
    fun setButtonAction(action: () -> Unit) {
        ctaButton.setOnClickListener {
            action()
        }
    }

    fun setDismissButtonAction(action: () -> Unit) {
        dismissButton.setOnClickListener {
            action()
        }
    }

    enum class ButtonType {
        PRIMARY,
        TERTIARY,
    }
}
