/*
 * Shows a section heading as a text view marked as an accessibility heading, whose minimum height
 * and text appearance come from a HeaderSize read from attributes. Init calls setType before
 * applyLayoutDefaults, so the text color set there replaces any color the text appearance
 * supplies.
 */
package com.zalsavel.ui.components.sectionheader

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import ui.sectionheader.HeaderSize
import ui.sectionheader.SectionHeaderAttributes
import otto.R

class OttoSectionHeaderComponent @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle : Int = 0
) :
  AppCompatTextView(context,attrs,defStyle) {

  private var type : HeaderSize = HeaderSize.DEFAULT
  private lateinit var componentAttributes: SectionHeaderAttributes

  init {

    readAttributes(attrs)
    applyAttributes()
  }

  private fun readAttributes(attrs: AttributeSet?) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoSectionHeaderComponent)
    componentAttributes = SectionHeaderAttributes(typedArray)
  }

  private fun applyAttributes() {
    setType(componentAttributes.size)
    applyLayoutDefaults()
    applyAccessibilityHeading()
  }

  private fun applyAccessibilityHeading() {
    // From API 28 the platform property is set directly; older versions go through ViewCompat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      isAccessibilityHeading = true
    } else {
      ViewCompat.setAccessibilityHeading(this, true)
    }
  }

  private fun applyLayoutDefaults() {
    val padding = resources.getDimensionPixelSize(R.dimen.default_padding)
    // Only horizontal padding is set; the minimum height from setType gives the vertical size.
    setPadding(padding, 0, padding, 0)
    setTextColor(ResourcesCompat.getColor(resources, R.color.texthighemphasis, context.theme))
    gravity = Gravity.CENTER_VERTICAL
  }

  /**
   * Each call reapplies the text appearance, which can replace the color set in
   * applyLayoutDefaults if that appearance defines one.
   */
  fun setType(type: HeaderSize) {
    when (type) {
      HeaderSize.SMALL ->  {
        minimumHeight = resources.getDimensionPixelSize(R.dimen.min_height_small)
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_Otto_HeadlineSmall)
      }
      HeaderSize.DEFAULT -> {
        minimumHeight = resources.getDimensionPixelSize(R.dimen.min_height_default)
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_Otto_HeadlineDefault)
      }
    }
    this.type = type
  }
}
