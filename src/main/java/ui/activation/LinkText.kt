/*
 * Turns an HTML string into a Spannable whose anchors run callbacks registered by tag. addLink
 * fills a map keyed by the anchor's href. buildSpannable then parses the HTML, strips every span
 * from a copy, and puts a coloured, underlined LinkSpan over each former anchor.
 */
package ui.activation

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat

internal class LinkText(
    private val text: String,
    @ColorInt private val color: Int,
) {
    private val clickActions = mutableMapOf<String, () -> Unit>()

    fun addLink(tag: String, onClick: () -> Unit) = apply {
        clickActions[tag] = onClick
    }

    fun buildSpannable(): Spannable {
        val spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Anchor positions are read from the parsed text, which clearSpans on the copy leaves
        // untouched. Any other formatting from the HTML is lost by clearSpans.
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        return SpannableStringBuilder(spanned).apply {
            clearSpans()
            spans.forEach { span ->
                val clickAction = clickActions[span.url] ?: {}
                val clickableSpan = LinkSpan(color, clickAction)
                setSpan(
                    clickableSpan,
                    spanned.getSpanStart(span),
                    spanned.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
    }

    private class LinkSpan(
        @ColorInt private val color: Int,
        private val onClick: () -> Unit,
    ) : ClickableSpan() {
        override fun onClick(widget: View) = onClick.invoke()

        /**
         * Underline and the given colour replace the paint's default link styling.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = color
        }
    }
}
