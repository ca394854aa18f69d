package app.presentation

import android.content.res.TypedArray

/**
 * Encapsulates the styleable attributes of a presentation area component.
 *
 * The typed array is recycled once the attributes have been read.
 *
 * @property attrsTypedArray
 * The [TypedArray] for resolving the styleable attributes.
 */
class ComponentAttributes(
  private val attrsTypedArray: TypedArray
) {
  /**
   * The severity of the component.
   */
  var severity: Severity = Severity.DEFAULT
    private set

  /**
   * The left margin of the view.
   */
  var leftMargin: Int? = null
    private set

  /**
   * The right margin of the view.
   */
  var rightMargin: Int? = null
    private set

  /**
   * The top margin of the view.
   */
  var topMargin: Int? = null
    private set

  /**
   * The bottom margin of the view.
   */
  var bottomMargin: Int? = null
    private set

  /**
   * The padding at the start of the view.
   */
  var paddingStart: Int = 0
    private set

  /**
   * The padding at the end of the view.
   */
  var paddingEnd: Int = 0
    private set

  /**
   * The padding at the top of the view.
   */
  var paddingTop: Int = 0
    private set

  /**
   * The padding at the bottom of the view.
   */
  var paddingBottom: Int = 0
    private set

  init {
    try {
      // minTouch is the fallback for every padding side whose attribute is unset; margins never
      // use it.
      val minTouch =
        attrsTypedArray.resources.getDimensionPixelSize(analytics.DimenRes.defaultPadding)

      // An integer that matches no severity, e.g. 9, falls back to DEFAULT rather than failing.
      severity = Severity.Lookup.fromValue(
        attrsTypedArray.getInt(
          analytics.AttrIds.severity,
          Severity.DEFAULT.value
        )
      )

      with(attrsTypedArray) {
        // Margins stay null unless they are set explicitly
        if (hasValue(analytics.AttrIds.leftMargin)) {
          // The hasValue check keeps an explicit 0 apart from an unset margin; the 0 fallback here
          // is never used.
          leftMargin = getDimensionPixelOffset(
            analytics.AttrIds.leftMargin,
            0
          )
        }
        if (hasValue(analytics.AttrIds.rightMargin)) {
          rightMargin = getDimensionPixelOffset(
            analytics.AttrIds.rightMargin,
            0
          )
        }
        if (hasValue(analytics.AttrIds.topMargin)) {
          topMargin = getDimensionPixelOffset(
            analytics.AttrIds.topMargin,
            0
          )
        }
        if (hasValue(analytics.AttrIds.bottomMargin)) {
          bottomMargin = getDimensionPixelOffset(
            analytics.AttrIds.bottomMargin,
            0
          )
        }

        // Unlike margins, padding is never null: an unset side gets minTouch.
        paddingStart = getDimensionPixelOffset(
          analytics.AttrIds.paddingStart,
          minTouch
        )
        paddingEnd = getDimensionPixelOffset(
          analytics.AttrIds.paddingEnd,
          minTouch
        )
        paddingTop = getDimensionPixelOffset(
          analytics.AttrIds.paddingTop,
          minTouch
        )
        paddingBottom = getDimensionPixelOffset(
          analytics.AttrIds.paddingBottom,
          minTouch
        )
      }
    } finally {
      // Recycling sits in finally so the array is returned even when a lookup throws; the array
      // must not be read after this.
      attrsTypedArray.recycle()
    }
  }

  /**
   * Equality and hashing compare the values read from the typed array, not the array instance.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ComponentAttributes) return false

    if (attributeValues() != other.attributeValues()) return false

    return true
  }

  override fun hashCode(): Int {
    return attributeValues().hashCode()
  }

  private fun attributeValues(): List<Any?> = listOf(
    severity, leftMargin, rightMargin, topMargin, bottomMargin,
    paddingStart, paddingEnd, paddingTop, paddingBottom
  )

  override fun toString(): String {
    return "OttoPresentationAreaComponentAttributes(attrsTypedArray=" +
        "$attrsTypedArray)"
  }

}
