/*
 * Shows a Spannable either in one TextView or, when TalkBack is on below Android 11, as a vertical
 * stack of TextViews split around its ClickableSpans. splitSegments cuts the text into alternating
 * plain and link segments, and addSegmentViews picks the layout from how many links it finds. A
 * text appearance given to setTextAppearance is applied as each TextView is created, so it must be
 * set before setSpannableText to take effect.
 */
package com.torlatro.sdk.feature.qrc.ui.view

import android.content.Context
import android.os.Build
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
import androidx.core.content.getSystemService
import androidx.core.widget.TextViewCompat

/**
 * When TalkBack is enabled on Android versions below 11, each [ClickableSpan] and the text
 * between the spans is shown in a separate TextView.
 */
internal class HtmlClickableTextViewCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private fun onSingleLinkClick(segments: List<TextSegment.LinkSegment>, view: View) {
            // Only called with the list from addSegmentViews when it holds exactly one link, so
            // first() always finds it.
            segments.first().span.clickableSpan.onClick(view)
        }

        private fun onLinkClick(segment: TextSegment.LinkSegment, view: View) {
            segment.span.clickableSpan.onClick(view)
        }
    }

    private sealed class TextSegment {
        class PlainTextSegment(val text: String) : TextSegment()
        class LinkSegment(val text: String, val span: ClickableSpanWrapper) : TextSegment()
    }

    /**
     * Holds a [ClickableSpan] and draws like it.
     */
    @Suppress("CanBePrimaryConstructorProperty")
    class ClickableSpanWrapper(val clickableSpan: ClickableSpan) : CharacterStyle(), UpdateAppearance {
        override fun updateDrawState(tp: TextPaint) {
            clickableSpan.updateDrawState(tp)
        }
    }

    init {
        orientation = VERTICAL
    }

    private var textAppearanceRes: Int? = null

    private fun addTextView(input: Spannable) {
        addView(createTextView().apply { text = input })
    }

    private fun addSegmentViews(input: Spannable) {
        val segments = input.splitSegments()

        val links = segments.filterIsInstance<TextSegment.LinkSegment>()

        if (links.isEmpty()) {
            // no links, just use a plain textview
            addTextView(input = input)
            return
        } else if (links.size == 1) {
            // With one link, the whole text stays in one view and a tap anywhere on it runs that
            // link.
            addView(createTextView().apply {
                text = input
                setOnClickListener { onSingleLinkClick(links, it) }
            })
            return
        }

        segments.forEach { segment ->

            addView(createTextView().apply {
                when (segment) {
                    is TextSegment.LinkSegment -> {
                        setOnClickListener { onLinkClick(segment = segment, it) }
                        text = SpannableStringBuilder(segment.text).apply {
                            // Only the wrapper is applied, so the link keeps its look while
                            // LinkMovementMethod ignores it and the click runs once, via the listener.
                            setSpan(segment.span, 0, segment.text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        }
                    }
                    is TextSegment.PlainTextSegment -> {
                        text = segment.text
                        // Blank gaps, such as the empty text before a link at the very start, are
                        // hidden from accessibility services so TalkBack does not stop on them.
                        if (segment.text.isBlank()) {
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    }
                }
            })
        }
    }

    private fun createTextView(): TextView {
        return TextView(context).apply {
            // Set on every view so the ClickableSpans left in full-text views stay tappable.
            movementMethod = LinkMovementMethod.getInstance()
            textAppearanceRes?.let { TextViewCompat.setTextAppearance(this, it) }
        }
    }

    private fun Context.isTalkBackEnabled(): Boolean {
        // Needs both accessibility and touch exploration enabled; a missing service counts as off.
        return getSystemService<AccessibilityManager>()?.run { isEnabled && isTouchExplorationEnabled } == true
    }

    /**
     * For example, "Read terms and privacy." with links on "terms" and "privacy" gives Plain "Read
     * ", Link "terms", Plain " and ", Link "privacy", Plain "."; a link at the very end leaves an
     * empty last segment.
     */
    private fun Spannable.splitSegments(): List<TextSegment> {
        val segments = mutableListOf<TextSegment>()

        // Start of the text not yet taken into a segment; each link moves it to that link's end.
        var index = 0

        getSpans(0, length, ClickableSpan::class.java).forEach { span ->

            val start = getSpanStart(span)
            val end = getSpanEnd(span)
            var plainText = subSequence(index, start).toString()

            val newLine = plainText.indexOf("\n")
            // Trailing line breaks before a link are dropped, so "Intro\n\n" becomes "Intro" and
            // its view ends without empty lines; inner breaks stay.
            if (newLine != -1) {
                plainText = plainText.trimEnd('\n')
            }

            segments.add(TextSegment.PlainTextSegment(plainText))
            segments.add(
                TextSegment.LinkSegment(
                    text = subSequence(start, end).toString(),
                    span = ClickableSpanWrapper(span)
                )
            )

            index = end
        }

        // Whatever follows the last link, or the whole text when there are no links.
        segments.add(TextSegment.PlainTextSegment(subSequence(index, length).toString()))

        return segments

    }

    fun setSpannableText(input: Spannable) {

        // Each call clears the old views, so the layout is rebuilt for the current Android version
        // and TalkBack state.
        removeAllViews()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && context.isTalkBackEnabled()) {
            addSegmentViews(input)
        } else {
            addTextView(input)
        }
    }

    fun setTextAppearance(resId: Int) {
        textAppearanceRes = resId
    }

}
