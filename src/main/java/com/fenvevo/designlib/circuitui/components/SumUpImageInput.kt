/*
 * Builds an image input view that inflates a layout holding a shapeable image, a call-to-action
 * icon and a progress overlay, then reads styled attributes to choose a size, a type and a CTA
 * type before sizing and shaping those children. Size and type must be read first, because the
 * image dimension, the corner radius and the placeholder are all derived from them. After
 * construction, public methods swap the image, change the CTA icon, or toggle the progress
 * overlay. While the overlay is shown, the CTA icon is hidden and the view stops being clickable.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ImageView.ScaleType.CENTER
import android.widget.ImageView.ScaleType.FIT_XY
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.models.SumUpImageInputCTAType
import com.fenvevo.designlib.circuitui.models.SumUpImageInputSize
import com.fenvevo.designlib.circuitui.models.SumUpImageInputType

class SumUpImageInput @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributes, defStyleAttr) {

    /**
     * These children are looked up lazily, so they can only be used after the layout has been
     * inflated in init.
     */
    private val inputImageView: ShapeableImageView by lazy { findViewById(R.id.iv_input) }
    private val actionIconImageView: AppCompatImageView by lazy { findViewById(R.id.iv_cta) }
    private val progressView: SumUpImageInputProgress by lazy { findViewById(R.id.progress) }
    /**
     * Exposes the inner image as a plain ImageView, so callers need not depend on the shapeable
     * type.
     */
    val imageView: ImageView
        get() = inputImageView

    /**
     * These defaults stay in effect when an attribute is missing or its value matches no enum
     * entry.
     */
    private var imageInputType = SumUpImageInputType.OBJECT
    private var imageInputSize = SumUpImageInputSize.YOTTA
    private var imageInputCTAType = SumUpImageInputCTAType.ADD

    /**
     * Changed only through setProgressVisible, so it always reflects the last value passed there.
     */
    var isProgressVisible: Boolean = false
        private set

    /**
     * Sets an action for the image input.
     */

    fun setOnImageInputClickListener(listener: () -> Unit) {
        // The listener is attached to the whole FrameLayout, so a tap anywhere on the view runs
        // it.
        setOnClickListener { listener() }
    }

    /**
     * Replaces the click listener of the image input with one that does nothing.
     */
    fun clearOnImageInputClickListeners() {
        setOnClickListener {}
    }

    init {
        // Inflation must come before init(attr), because every later step reads or resizes the
        // inflated children.
        inflate(context, R.layout.sumup_image_input, this)
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpImageInput,
            defStyleAttr,
            0
        ).apply {
            try {
                init(this)
            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                recycle()
            }
        }
    }

    /**
     * The three update calls fill the fields that the following init steps read for dimensions,
     * radius, placeholder and icon.
     */
    private fun init(attr: TypedArray) {
        updateImageInputSize(attr)

        updateImageInputType(attr)

        updateImageInputCTAType(attr)

        initImageView(attr)

        initCTAIcon()

        initProgressView()
    }

    /**
     * Gives the progress overlay the same corner radius and the same square size as the image, so
     * it covers the image exactly.
     */
    private fun initProgressView() {
        (ContextCompat.getDrawable(
            progressView.context,
            R.drawable.sumup_image_input_progress_overlay
        ) as GradientDrawable
            ).apply {
            cornerRadius = imageRadius
            progressView.background = mutate()
        }
        val dimension = progressView
            .context
            .getDimensionAsInt(imageInputSize.imageSize)

        progressView.layoutParams.width = dimension
        progressView.layoutParams.height = dimension
    }

    /**
     * Copies the image's current shape model and replaces only its corner sizes with imageRadius.
     */
    private val imageShapeAppearanceModel: ShapeAppearanceModel
        get() {
            return inputImageView.shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(imageRadius)
                .build()
        }

    /**
     * Picks the radius from type and size, where every size other than YOTTA uses the giga
     * dimension. For example, IDENTITY with YOTTA gives the yotta identity radius, and OBJECT with
     * any other size gives the giga object radius.
     */
    private val imageRadius: Float
        get() {
            return resources.getDimension(
                when (imageInputType) {
                    SumUpImageInputType.IDENTITY -> if (imageInputSize == SumUpImageInputSize.YOTTA) {
                        R.dimen.sumup_image_input_yotta_identity_radius
                    } else {
                        R.dimen.sumup_image_input_giga_identity_radius
                    }
                    SumUpImageInputType.OBJECT -> if (imageInputSize == SumUpImageInputSize.YOTTA) {
                        R.dimen.sumup_image_input_yotta_object_radius
                    } else {
                        R.dimen.sumup_image_input_giga_object_radius
                    }
                }
            )
        }

    private fun initImageView(attr: TypedArray) {
        val dimension = context.getDimensionAsInt(imageInputSize.imageSize)
        // Falls back to the current type's placeholder when sumupImage is not set.
        val imageInputResource =
            attr.getResourceId(R.styleable.SumUpImageInput_sumupImage, imageInputType.placeholder)

        inputImageView.apply {
            layoutParams.width = dimension
            layoutParams.height = dimension
            // No scale flag is passed here, so the initial image is always drawn with FIT_XY.
            setImageInputResource(imageInputResource)
            shapeAppearanceModel = imageShapeAppearanceModel
        }
    }

    private fun initCTAIcon() {
        context.getDimensionAsInt(imageInputSize.iconSize).let {
            actionIconImageView.layoutParams.width = it
            actionIconImageView.layoutParams.height = it
        }
        bindCTAIcon()
    }
    /**
     * Hides the icon for NONE. Any other type shows its own drawable. This runs at init, after
     * progress is hidden, and from updateCTAIcon.
     */
    private fun bindCTAIcon() {
        when (imageInputCTAType) {
            SumUpImageInputCTAType.NONE -> actionIconImageView.visibility = View.GONE
            else -> {
                actionIconImageView.visibility = View.VISIBLE
                actionIconImageView.setImageResource(imageInputCTAType.drawable)
            }
        }
    }

    private fun updateImageInputType(attr: TypedArray) {
        val imageInputTypeAttributeValue =
            attr.getInt(R.styleable.SumUpImageInput_sumupImageInputType,
                imageInputType.attributeValue
            )
        // An unmatched integer leaves imageInputType unchanged rather than failing.
        SumUpImageInputType.values()
            .firstOrNull { it.attributeValue == imageInputTypeAttributeValue }
            ?.let { imageInputType = it }
    }

    private fun updateImageInputCTAType(attr: TypedArray) {
        val imageInputCTATypeAttributeValue =
            attr.getInt(
                R.styleable.SumUpImageInput_sumupImageInputCTAType,
                imageInputCTAType.attributeValue
            )
        SumUpImageInputCTAType.values()
            .firstOrNull { it.attributeValue == imageInputCTATypeAttributeValue }
            ?.let { imageInputCTAType = it }
    }

    private fun updateImageInputSize(attr: TypedArray) {
        val imageInputSizeAttributeValue =
            attr.getInt(R.styleable.SumUpImageInput_sumupImageInputSize, imageInputSize.attributeValue)
        SumUpImageInputSize.values()
            .firstOrNull { it.attributeValue == imageInputSizeAttributeValue }
            ?.let { imageInputSize = it }
    }

    /**
     * Showing progress hides the CTA icon and disables clicks. Hiding it restores the icon from
     * the current CTA type and makes the view clickable again.
     */
    fun setProgressVisible(value: Boolean) {
        isProgressVisible = value
        if (value) {
            progressView.visibility = View.VISIBLE
            actionIconImageView.visibility = View.GONE
            isClickable = false
        } else {
            progressView.visibility = View.GONE
            bindCTAIcon()
            isClickable = true
        }
    }

    /**
     * Stores the new type so that later rebinds, such as when progress is hidden, use it as well.
     */
    fun updateCTAIcon(sumUpImageInputCTAType: SumUpImageInputCTAType) {
        imageInputCTAType = sumUpImageInputCTAType
        bindCTAIcon()
    }

    /**
     * CENTER shows the drawable at its own size, centered in the square. FIT_XY stretches it to
     * fill the square.
     */
    fun setImageInputDrawable(drawable: Drawable, isCenterScaleType: Boolean = false) {
        if (isCenterScaleType) {
            inputImageView.scaleType = CENTER
        } else {
            inputImageView.scaleType = FIT_XY
        }
        inputImageView.setImageDrawable(drawable)
    }

    fun setImageInputResource(@DrawableRes resId: Int, isCenterScaleType: Boolean = false) {
        // The placeholder is always drawn with FIT_XY. For example, passing the placeholder id
        // with isCenterScaleType true still gives FIT_XY.
        if (resId != imageInputType.placeholder && isCenterScaleType) {
            inputImageView.scaleType = CENTER
        } else {
            inputImageView.scaleType = FIT_XY
        }
        inputImageView.setImageResource(resId)
    }

    /**
     * Restores the placeholder image
     */
    fun resetImageInput() {
        // Uses the placeholder of the current type and leaves the scale type as it was last set.
        inputImageView.setImageResource(imageInputType.placeholder)
    }
}
