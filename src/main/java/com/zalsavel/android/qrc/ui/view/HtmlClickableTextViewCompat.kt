/*
 * Shows a Spannable with clickable spans in a vertical LinearLayout and picks the layout on each
 * setText. Normally one TextView holds the whole text, and LinkMovementMethod handles taps on its
 * spans. When touch exploration is on below API 30, splitIntoParts cuts the text into plain and
 * link parts. With one link, the whole view forwards clicks to that link; with several, each part
 * gets its own TextView. Call setTextAppearance before setText, since the style is applied only
 * when views are created.
 */
package com.zalsavel.android.qrc.ui.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.UpdateAppearance
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

class HtmlClickableTextViewCompat @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {
    /**
     * Style resource applied to each new TextView; null keeps the platform default.
     */
    private var textAppearance: Int? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Each call discards all child views before rebuilding them, so repeated calls do not stack
     * text.
     */
    fun setText(text: Spannable) {
        removeAllViews()
        // With touch exploration on before API 30, links are laid out as separate views
        if (android.os.Build.VERSION.SDK_INT < 30 && isTouchExplorationActive(context)) {
            addClickableParts(text)
        } else {
            addPlainText(text)
        }
    }

    fun setTextAppearance(resId: Int) {
        textAppearance = resId
    }

    private fun addPlainText(text: Spannable) {
        val textView = createTextView().apply {
            setText(text)
        }
        addView(textView)
    }

    private fun addClickableParts(text: Spannable) {
        val textParts = splitIntoParts(text)

        val linkSpans = textParts
                .filterIsInstance<TextPart.LinkTextPart>()

        // With no clickable spans, this falls back to the same single view as the normal path.
        if (linkSpans.isEmpty()) {
            addPlainText(text)
        } else if (linkSpans.size == 1) {
            val textView = createTextView().apply {
                setText(text)
                setOnClickListener {
                    onSingleLinkClicked(linkSpans, it)
                }
            }
            addView(textView)
        } else {
            // With several links, each part gets its own TextView in order, so every link is a
            // separate view.
            textParts.forEach {
                val textView = createTextView()
                when (it) {
                    is TextPart.LinkTextPart -> {
                        textView.apply {
                            setOnClickListener { view ->
                                onLinkClicked(it, view)
                            }
                            // The span set here is a ClickableSpanStyle, which is a CharacterStyle
                            // and not a ClickableSpan. LinkMovementMethod therefore finds nothing
                            // to click, and the view's own listener handles taps, while the text
                            // still draws in the link's style.
                            setText(SpannableStringBuilder(it.text).also { newText ->
                                newText.setSpan(
                                    it.link,
                                    0,
                                    it.text.length,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                            })
                        }
                    }
                    is TextPart.PlainTextPart -> {
                        textView.text = it.text
                        // Blank parts, such as the empty part before a link at index 0 or after
                        // the last link, still get a view but are hidden from accessibility.
                        if (it.text.isBlank()) {
                            textView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    }
                }
                addView(textView)
            }
        }
    }

    private fun onSingleLinkClicked(linkSpans: List<TextPart.LinkTextPart>, view: View) {
        linkSpans.first().link.span.onClick(view)
    }

    /**
     * The cast holds because this is called only from the LinkTextPart branch.
     */
    private fun onLinkClicked(it: TextPart, view: View) {
        (it as TextPart.LinkTextPart).link.span.onClick(view)
    }

    private fun createTextView(): TextView {
        return TextView(context).also {
            it.movementMethod = LinkMovementMethod.getInstance()
            textAppearance?.let { id ->
                TextViewCompat.setTextAppearance(it, id)
            }
        }
    }

    /**
     * False when the AccessibilityManager service is unavailable, or when accessibility or touch
     * exploration is off.
     */
    private fun isTouchExplorationActive(context: Context) =
            ContextCompat.getSystemService(context, AccessibilityManager::class.java)?.let {
                it.isEnabled && it.isTouchExplorationEnabled
            } ?: false

    /**
     * Adds one plain part before each link plus a tail, so n spans give 2n+1 parts, in the order
     * getSpans returns them. Example: "Read terms and privacy" with links on "terms" and "privacy"
     * gives "Read ", "terms", " and ", "privacy" and an empty tail.
     */
    private fun splitIntoParts(text: Spannable): List<TextPart> {
        val parts = mutableListOf<TextPart>()
        var startIndex = 0
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        spans.forEach {
            val spanStart = text.getSpanStart(it)
            val spanEnd = text.getSpanEnd(it)
            val startText = text.subSequence(startIndex, spanStart)
            // Plain text before a link is kept whole; only the newlines that end it are dropped, as
            // the link starts a view of its own. The tail after the last link keeps its newlines.
            parts.add(TextPart.PlainTextPart(startText.toString().trimEnd('\n')))

            val linkText = text.subSequence(spanStart, spanEnd)
            parts.add(TextPart.LinkTextPart(
                linkText.toString(),
                ClickableSpanStyle(it)
            ))
            startIndex = spanEnd
        }
        parts.add(TextPart.PlainTextPart(text.subSequence(startIndex, text.length).toString()))
        return parts
    }

    sealed class TextPart {
        class PlainTextPart(val text: String) : TextPart()
        class LinkTextPart(val text: String, val link: ClickableSpanStyle) : TextPart()
    }

    /**
     * Passes drawing to the wrapped span, so the link looks as that span would draw it without
     * being a ClickableSpan itself.
     */
    class ClickableSpanStyle(val span: ClickableSpan) : CharacterStyle(), UpdateAppearance {
        override fun updateDrawState(tp: TextPaint?) {
            span.updateDrawState(tp)
        }
    }
}
