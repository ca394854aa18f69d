/*
 * Inflates a fixed layout into this ConstraintLayout and fills its title, subtitle, illustration
 * and call-to-action views from XML attributes or from public setters. During construction,
 * attributes are read into private fields, the layout is inflated, and then applyAttributes passes
 * those fields through the same public setters that callers use later, so the XML and code paths
 * behave alike. The child views are looked up on each access rather than cached. Visibility
 * follows content: empty text hides its view, and a null drawable hides the illustration.
 */
package com.zalsavel.ui.components.emptystate

import analytics.AttrIds
import analytics.DimenRes
import analytics.LayoutRes
import analytics.ViewIds
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.illustration.IllustrationTheme
import app.illustration.IllustrationType
import app.label.LabelSize
import com.zalsavel.ui.components.button.OttoButton
import com.zalsavel.ui.components.illustration.OttoIllustration
import ui.ext.setAccessibleTouchTarget
import ui.ext.setVisible

/**
 * This is the standard empty state screen, with a title, subtitle, image and a cta button.
 */
class OttoEmptyStateComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    val titleView: TextView get() = findViewById(ViewIds.empty_state_title_textView)
    val subtitleView: TextView get() = findViewById(ViewIds.empty_state_subtitle_textView)
    val ctaButton: OttoButton get() = findViewById(ViewIds.empty_state_cta)
    val illustrationView: OttoIllustration get() = findViewById(ViewIds.empty_state_imageView)

    /**
     * Resources.ID_NULL is 0, which setIllustrationResource treats as "leave the current image
     * unchanged".
     */
    private var illustrationResId: Int = Resources.ID_NULL
    /**
     * Non-null only when the enum illustration attribute resolves; it then takes precedence over
     * illustrationResId and tintColor in applyAttributes.
     */
    private var illustrationImage: IllustrationType? = null
    private var illustrationStyle: IllustrationTheme = IllustrationTheme.DEFAULT
    /**
     * Color.TRANSPARENT is 0, which setIllustrationTint skips, so the default applies no tint at
     * all.
     */
    @ColorInt
    private var tintColor: Int = Color.TRANSPARENT

    private var imageSize: LabelSize = LabelSize.SIZE_DEFAULT

    private var title: String? = null
    private var subtitle: String? = null
    private var ctaText: String? = null

    private var imageContentDescription: String? = null
    private var titleContentDescription: String? = null
    private var subtitleContentDescription: String? = null
    private var ctaContentDescription: String? = null
    private var rootContentDescription: String? = null

    /**
     * Holds the last Animatable drawable passed to setIllustrationDrawable.
     */
    private var animatable: Animatable? = null

    /**
     * applyAttributes must run after both other steps, because it reads the fields filled by
     * readAttributes and writes to child views that exist only after inflateLayout.
     */
    init {
        readAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    private fun inflateLayout(context: Context) {
        // Passing this as the root attaches the inflated children directly to the component.
        inflate(context, LayoutRes.empty_state_component, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // The TypedArray is recycled in finally, so it is released even if one of the lookups
        // throws.
        val array = context.obtainStyledAttributes(attrs, AttrIds.OttoEmptyStateComponent)
        try {
            illustrationResId = array.getResourceId(AttrIds.EMPTY_STATE_ILLUSTRATION_ATTR, Resources.ID_NULL)
            // -1 is passed when the attribute is absent. If fromOrdinal yields null, applyAttributes
            // takes the resource branch.
            illustrationImage = IllustrationType.fromOrdinal(array.getInt(AttrIds.EMPTY_STATE_ILLUSTRATION_IMAGE_ATTR, -1))
            illustrationStyle = IllustrationTheme.fromValue(array.getInt(AttrIds.EMPTY_STATE_ILLUSTRATION_THEME_ATTR, IllustrationTheme.DEFAULT.value))
            imageSize = LabelSize.fromValue(array.getInt(AttrIds.EMPTY_STATE_ILLUSTRATION_SIZE_ATTR, LabelSize.SIZE_DEFAULT.value))
            tintColor = array.getColor(AttrIds.EMPTY_STATE_ILLUSTRATION_IMAGE_TINT, Color.TRANSPARENT)
            // String attributes stay null when absent; the setters then hide the matching view or
            // leave the description cleared.
            title = array.getString(AttrIds.EMPTY_STATE_TITLE_TEXT_ATTR)
            subtitle = array.getString(AttrIds.EMPTY_STATE_SUBTITLE_TEXT_ATTR)
            ctaText = array.getString(AttrIds.EMPTY_STATE_CTA_TEXT)
            imageContentDescription = array.getString(AttrIds.EMPTY_STATE_ILLUSTRATION_DESCRIPTION_ATTR)
            titleContentDescription = array.getString(AttrIds.EMPTY_STATE_TITLE_DESCRIPTION)
            subtitleContentDescription = array.getString(AttrIds.EMPTY_STATE_SUBTITLE_DESCRIPTION)
            ctaContentDescription = array.getString(AttrIds.EMPTY_STATE_CTA_DESCRIPTION)
            rootContentDescription = array.getString(AttrIds.EMPTY_STATE_ROOT_DESCRIPTION)
        } finally {
            array.recycle()
        }
    }

    private fun applyAttributes() {
        // An enum illustration wins over a raw resource: when both attributes are set, only
        // setIllustration runs, and both the resource id and the tint are ignored.
        illustrationImage?.let { setIllustration(it, illustrationStyle) } ?: run {
            setIllustrationResource(illustrationResId)
            setIllustrationTint(tintColor)
        }
        setImageSize(imageSize)
        setTitle(title)
        setSubtitle(subtitle)
        setCtaText(ctaText)

        // Registered during construction, before the view is attached; it fires at the first
        // global layout, when the grandparent's height is known.
        addLayoutListener()

        setIllustrationContentDescription(imageContentDescription)
        setTitleContentDescription(titleContentDescription)
        setSubtitleContentDescription(subtitleContentDescription)
        setCtaContentDescription(ctaContentDescription)
        initCta()

        setRootDescription(rootContentDescription)
    }

    private fun initCta() {
        ctaButton.setAccessibleTouchTarget()
    }

    fun setSubtitle(text: String?) {
        subtitleView.text = text
        // Both null and "" hide the view, while whitespace-only text stays visible; the text is
        // assigned first, so the view holds it even when hidden.
        subtitleView.setVisible(!(text == null || text.isEmpty()))
    }

    fun setTitle(text: String?) {
        titleView.text = text
        titleView.setVisible(!(text == null || text.isEmpty()))
    }

    fun setIllustrationTint(@ColorInt tintColor: Int?) {
        // null and 0 leave the current tint untouched rather than clearing it, so a tint stays
        // until another non-zero color is given.
        when (tintColor) {
            null, 0 -> {
            }
            else -> ImageViewCompat.setImageTintList(illustrationView, ColorStateList.valueOf(tintColor))
        }
    }

    fun setImageSize(imageSize: LabelSize) {
        // SIZE_DEFAULT maps to WRAP_CONTENT, so the drawable's own size decides; the other sizes
        // are squares taken from dimension resources. For example, if the medium dimen resolves to
        // 120 px, SIZE_MEDIUM sets both width and height to 120.
        val size = when (imageSize) {
            LabelSize.SIZE_DEFAULT -> ViewGroup.LayoutParams.WRAP_CONTENT
            LabelSize.SIZE_SMALL -> resources.getDimensionPixelSize(DimenRes.empty_state_image_small)
            LabelSize.SIZE_MEDIUM -> resources.getDimensionPixelSize(DimenRes.empty_state_image_medium)
            LabelSize.SIZE_LARGE -> resources.getDimensionPixelSize(DimenRes.empty_state_image_large)
        }
        // The existing layout params are changed in place, so requestLayout is needed for the new
        // size to be measured.
        illustrationView.layoutParams.width = size
        illustrationView.layoutParams.height = size
        illustrationView.requestLayout()
    }

    fun setCtaText(text: String?) {
        ctaButton.text = text
        ctaButton.setVisible(!(text == null || text.isEmpty()))
        // Each call replaces the previous listener with one that forwards to the empty onCtaClick.
        // A caller that needs a click action must set its own listener on ctaButton, and any later
        // setCtaText call overwrites it.
        ctaButton.setOnClickListener { onCtaClick(this, it) }
    }

    fun setIllustrationDrawable(drawable: Drawable?) {
        // A non-null drawable shows the image view and null hides it, whereas
        // setIllustrationResource ignores a null id.
        drawable?.let {
            if (it is Animatable) {
                animatable = it
            }
            illustrationView.setImageDrawable(it)
            illustrationView.setVisible(true)
        } ?: run {
            illustrationView.setVisible(false)
        }
    }

    fun setIllustrationResource(@DrawableRes drawableResId: Int?) {
        // null or 0 is a no-op: the current image and its visibility are kept.
        when (drawableResId) {
            null, 0 -> {
            }
            else -> {
                // A null result from getDrawable reaches setIllustrationDrawable and hides the
                // image.
                val iconDrawable = ContextCompat.getDrawable(context, drawableResId)
                setIllustrationDrawable(iconDrawable)
            }
        }
    }

    fun setIllustration(illustrationImage: IllustrationType, illustrationStyles: IllustrationTheme) {
        // Theming is handed to OttoIllustration and the view is made visible; the tint is not
        // applied on this path.
        illustrationView.setIllustration(illustrationImage, illustrationStyles)
        illustrationView.setVisible(true)
    }

    /**
     * Passing null clears any earlier description; the three setters below follow the same pattern
     * for their own views.
     */
    fun setIllustrationContentDescription(contentDescription: String?) {
        illustrationView.contentDescription = contentDescription
    }

    fun setTitleContentDescription(contentDescription: String?) {
        titleView.contentDescription = contentDescription
    }

    fun setSubtitleContentDescription(contentDescription: String?) {
        subtitleView.contentDescription = contentDescription
    }

    fun setCtaContentDescription(contentDescription: String?) {
        ctaButton.contentDescription = contentDescription
    }

    fun setRootDescription(contentDescription: String?) {
        this.contentDescription = contentDescription
    }

    private fun onCtaClick(emptyStateComponent: OttoEmptyStateComponent, view: View) {
        // Clicks on the call-to-action are not handled by the component itself.
    }

    private fun addLayoutListener() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first keeps the listener one-shot, even though later layout
                // passes, including the one the new padding triggers, fire the same observer.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The grandparent, not the direct parent, is the reference container; if either
                // one is missing or is not a View, the height counts as 0 and the padding becomes
                // 0.
                val containerView = parent?.parent as? View

                // Bottom padding of 1.5% of the container's height, applied once after the first layout.
                val paddingBottom = ((containerView?.height ?:0) * 0.03/2).toInt()
                // Example: a container height of 1010 gives 1010 * 0.03 / 2 = 15.15, truncated to
                // 15 px; start, top and end padding are reset to 0, replacing any padding set
                // earlier.
                setPaddingRelative(0, 0, 0, paddingBottom)
            }
        })
    }
}
