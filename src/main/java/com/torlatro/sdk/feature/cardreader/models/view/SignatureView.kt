/*
 * Captures a handwritten signature in a custom Android view. Touch events feed two parallel paths:
 * one records points per stroke, filtered by touch slop, for getSignature; the other smooths
 * samples into cubic Bezier segments drawn as variable-width dots on an offscreen bitmap.
 * CurveDrawer keeps the last three samples, derives control points and picks a width from the
 * smoothed speed through PenSize, which is sized by the bitmap area. It then hands the sampled
 * points to StrokeBitmap, which also sums the drawn distance that decides isEmpty. The bitmap is
 * created in onSizeChanged, copied to the screen in onDraw and freed on detach, and the public
 * methods must run on the main thread.
 */
package com.torlatro.sdk.feature.cardreader.models.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.graphics.ColorUtils
import app.cardpayment.SignatureStrokes
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * Receives isEmpty after each change in the size of the recorded stroke list and once on
     * registration.
     */
    interface OnEmptyChangedListener {
        fun onEmptyChanged(isEmpty: Boolean)
    }

    /**
     * Wraps a list so that onChanged runs only when add or clear actually changes the size;
     * clearing an already empty list stays silent.
     */
    private class NotifyingList<T>(val onChanged: () -> Unit) {
        val items = mutableListOf<T>()

        fun add(element: T) {
            val oldSize = items.size
            items.add(element)
            if (oldSize != items.size) onChanged()
        }

        fun clear() {
            val oldSize = items.size
            items.clear()
            if (oldSize != items.size) onChanged()
        }
    }

    /**
     * Offscreen ARGB bitmap that holds all drawn ink; it exists only between resize and release,
     * and pointCount accumulates the distance covered by drawn points, not the number of points.
     */
    private class StrokeBitmap {
        private var bitmap: Bitmap? = null
        private var canvas: Canvas? = null
        fun getBitmapWidth() = bitmap?.width ?: 0
        fun getBitmapHeight() = bitmap?.height ?: 0
        var pointCount = 0
            private set

        /**
         * False before the first resize and after release, so onDraw then skips drawing.
         */
        fun hasBitmap(): Boolean = canvas != null && bitmap != null && !bitmap!!.isRecycled

        /**
         * Erases the ink and resets the distance count but keeps the bitmap for reuse.
         */
        fun clear() {
            pointCount = 0
            bitmap?.eraseColor(Color.TRANSPARENT)
        }

        fun release() {
            bitmap?.recycle()
            bitmap = null
            canvas = null
        }

        /**
         * Ensure that bitmap is an appropriate size
         */
        fun resize(newWidth: Int, newHeight: Int) {
            val bitmap = bitmap
            when {
                // A missing bitmap or a new size gets a fresh, blank bitmap and canvas; anything
                // drawn before is lost.
                bitmap == null || (bitmap.width != newWidth || bitmap.height != newHeight) -> {
                    this.bitmap?.recycle()
                    this.bitmap = null
                    this.canvas = null
                    this.bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
                    this.canvas = Canvas(this.bitmap ?: throw IllegalStateException())
                }
                // Same size: the existing bitmap is reused, erased to transparent.
                bitmap.width == newWidth && bitmap.height == newHeight -> {
                    bitmap.eraseColor(Color.TRANSPARENT)
                }
            }
        }

        /**
         * Distance on the floored pixel grid, truncated to Int: (1.7, 2.2) and (4.9, 6.8) floor to
         * (1, 2) and (4, 6), giving hypot(3, 4) = 5.
         */
        fun distanceBetween(p0: StrokePoint, p1: StrokePoint): Int = hypot(
            abs(floor(p0.x.toDouble()) - floor(p1.x.toDouble())),
            abs(floor(p0.y.toDouble()) - floor(p1.y.toDouble()))
        ).toInt()

        /**
         * Draws each point as a dot of its own width and adds the summed gaps between consecutive
         * points to pointCount; without a canvas nothing is drawn or counted.
         */
        fun drawStroke(points: List<StrokePoint>, paint: Paint) {
            val canvas = this.canvas ?: return

            // The sequence is lazy, so the dots are drawn only while sum() below pulls elements; a
            // single point is still drawn but adds 0.
            val toRender = points.asSequence()
                .onEach { point ->
                    paint.strokeWidth = point.strokeWidth
                    canvas.drawPoint(point.x, point.y, paint)
                }.zipWithNext(::distanceBetween)

            pointCount += toRender.sum()
        }

        fun draw(canvas: Canvas, left: Float, top: Float, paint: Paint) {
            this.bitmap?.also {
                canvas.drawBitmap(it, left, top, paint)
            }
        }

        class StrokePoint(val x: Float, val y: Float, val strokeWidth: Float)
    }

    /**
     * Width profiles chosen by view area, with larger views getting thicker limits. The lower
     * clamp in computeStrokeWidth uses widthFactor, while minWidth only scales the speed.
     */
    private enum class PenSize(
        private val minWidth: Float,
        private val maxWidth: Float,
        private val widthFactor: Float,
        private val areaThreshold: Float,
    ) {
        Small(
            minWidth = 0.1f,
            maxWidth = 4.0f,
            widthFactor = 1.0f,
            areaThreshold = 0f,
        ),
        Medium(
            minWidth = 0.2f,
            maxWidth = 5.0f,
            widthFactor = 2.0f,
            areaThreshold = 95_000f,
        ),
        Large(
            minWidth = 1.3f,
            maxWidth = 8.0f,
            widthFactor = 2.0f,
            areaThreshold = 250_000f,
        ),
        Xlarge(
            minWidth = 2.8f,
            maxWidth = 11.0f,
            widthFactor = 3.0f,
            areaThreshold = 600_000f
        );

        /**
         * Gives wider lines for slower movement: with m = speed / minWidth the raw width is 2 *
         * sqrt(8 / m) - (m / 5)^9, then clamped to between widthFactor and maxWidth. For Medium at
         * speed 0.4, m = 2, the raw value is 4 - 0.00026 and the result is about 4.0; speed 0
         * returns maxWidth directly.
         */
        fun computeStrokeWidth(speed: Float): Float {
            val value = if (speed == 0.0f) {
                maxWidth
            } else {
                val speedMultiplier = (speed / minWidth).toDouble()
                val first = sqrt(8 * speedMultiplier / speedMultiplier.pow(2)) * 2
                val second = ((speedMultiplier / 5.0).pow(9)) * 1
                val third = first - second

                (third).toFloat()
            }

            return max(min(value, maxWidth), widthFactor)
        }

        companion object {
            /**
             * Folds over the sizes in declaration order starting from Small, switching to each
             * later size whose threshold the area exceeds; since thresholds rise, the largest
             * exceeded one wins. For 1080 x 400 = 432,000 the result is Large. Small's threshold
             * is never compared because it is the starting value.
             */
            fun forArea(height: Int, width: Int): PenSize {
                return values().reduce { suitableValue, size ->
                    if (height * width > size.areaThreshold) size else suitableValue
                }
            }
        }
    }

    /**
     * Touch sample in view pixels with its event time in milliseconds.
     */
    private data class Point(
        val x: Float,
        val y: Float,
        val timestamp: Long
    ) {
        fun distanceTo(other: Point): Float {
            val deltaX = this.x - other.x
            val deltaY = this.y - other.y
            return sqrt(deltaY * deltaY + deltaX * deltaX)
        }

        /** Calculates weighted control towards other with 2/3 this and 1/3 other */
        fun controlTowards(other: Point, timestamp: Long): Point {
            return Point(
                (0.6666667f * this.x) + (0.33333334f * other.x),
                (0.6666667f * this.y) + (0.33333334f * other.y),
                timestamp
            )
        }

        /** Calculates weighted control towards other with 1/3 this and 2/3 other */
        fun oneThirdTowards(other: Point, timestamp: Long): Point {
            return Point(
                (0.33333334f * this.x) + (0.6666667f * other.x),
                (0.33333334f * this.y) + (0.6666667f * other.y),
                timestamp
            )
        }

        /** Calculates midpoint between this and another */
        fun midpointTo(other: Point, timestamp: Long): Point {
            return Point(
                (0.5f * this.x) + (0.5f * other.x),
                (0.5f * this.y) + (0.5f * other.y),
                timestamp
            )
        }

        /**
         * Speed in pixels per millisecond from other to this, e.g. 30 px over 10 ms gives 3; equal
         * timestamps return -1 as a marker that callers must filter.
         */
        fun velocityTo(other: Point): Float {
            val timeDifference = this.timestamp - other.timestamp
            if (timeDifference != 0L) {
                return distanceTo(other) / timeDifference.toFloat()
            } else {
                return -1f
            }
        }
    }

    /**
     * Derives the segment for the latest three samples. controlPoint1 lies two thirds of the way
     * from current to previous, and controlPoint2 and controlPoint3 lie one third from current
     * toward previous and toward latest. midPoint, halfway between these two, ends the segment.
     */
    private data class BezierCurve(
        val bn: Point,
        val bnMinus1: Point,
        val bnMinus2: Point,
        val timestamp: Long
    ) {
        val bnStart = bnMinus1
        val bnMinus2Start: Point = bnMinus2
        val controlPoint1: Point = bnMinus1.oneThirdTowards(bnMinus2, timestamp)

        // mirror for point ends
        val bnEnd = bnMinus1
        val bnMinus2End: Point = bn
        val controlPoint2: Point = bnMinus1.controlTowards(bnMinus2, timestamp)
        val controlPoint3: Point = bnMinus1.controlTowards(bn, timestamp)

        val midPoint = controlPoint2.midpointTo(controlPoint3, timestamp)
        /**
         * Holds the velocity from bnMinus1 to bn in px per ms, or -1 for equal timestamps;
         * addPoint uses it to choose the number of samples.
         */
        val length = bn.velocityTo(bnMinus1)
    }

    /**
     * Keeps the last three samples of the current stroke: oldest is where the next segment starts
     * (the previous segment's midPoint), and previous and latest are the two most recent raw
     * samples. lastWidth holds the smoothed speed and currentWidth the width reached at the end of
     * the last segment.
     */
    private class CurveDrawer() {
        var previous: Point? = null
        var latest: Point? = null
        var oldest: Point? = null
        var lastWidth = 3.0f
        var currentWidth = 3.0f

        fun addPoint(x: Float, y: Float, timestamp: Long, bitmap: StrokeBitmap, paint: Paint) {
            val latest = Point(x, y, timestamp)

            val previous = previous
            val current = this.latest
            val oldest = this.oldest

            // Nothing is drawn until three points exist: after startStroke the first move only
            // shifts the samples, so the first segment is drawn on the second move sample.
            if (previous != null && current != null && oldest != null) {
                val bezierCurve = BezierCurve(
                    bn = latest,
                    bnMinus1 = current,
                    bnMinus2 = previous,
                    timestamp = System.currentTimeMillis()
                )

                val curveSpeed = latest.velocityTo(previous)
                // Smooths the speed exponentially: half the old value plus half the new velocity,
                // or the old value again when velocity is -1. From 3.0 with velocity 1.0 this
                // gives 2.0.
                val speed = lastWidth * 0.5 + (curveSpeed.takeIf { it >= 0 } ?: lastWidth) * 0.5
                lastWidth = speed.toFloat()

                // The pen profile is picked from the bitmap area on each call, so a zero size
                // before the first resize yields Small.
                val targetStrokeWidth = PenSize.forArea(
                    bitmap.getBitmapHeight(),
                    bitmap.getBitmapWidth(),
                ).computeStrokeWidth(lastWidth)
                val strokeWidthDifference = targetStrokeWidth - currentWidth

                // Faster movement gets more samples: velocity 0.5 gives max(1, 1) * 20 = 20, so
                // points i = 0..20, while velocity 2 gives 80. A -1 velocity counts as 2 and gives
                // 40.
                val numSegments = max(1.0f, abs(2 * bezierCurve.length)) * 20

                val stroke = (0..numSegments.toInt()).asSequence()
                    .map { i: Int ->
                        val t: Float = i.toFloat() / numSegments
                        val tt: Float = t * t
                        val ttt: Float = tt * t
                        val u = 1 - t
                        val uu = u * u
                        val uuu = uu * u

                        // B(t) = P0 *(1-t)^3 + 3*P1*t * (1-t)^2 + 3*P2 * t^2 * (1-t) + P3 * t^3
                        val x: Float = uuu * oldest.x +
                            uu * 3f * t * bezierCurve.controlPoint1.x +
                            u * 3f * tt * bezierCurve.controlPoint2.x +
                            ttt * bezierCurve.midPoint.x
                        val y: Float = uuu * oldest.y +
                            uu * 3f * t * bezierCurve.controlPoint1.y +
                            u * 3f * tt * bezierCurve.controlPoint2.y +
                            ttt * bezierCurve.midPoint.y

                        // Width eases from currentWidth to the target along t cubed, so it changes
                        // mostly near the segment's end and meets the next segment at the target
                        // width.
                        StrokeBitmap.StrokePoint(
                            x,
                            y,
                            currentWidth + ttt * strokeWidthDifference
                        )
                    }
                    .toList()

                bitmap.drawStroke(stroke, paint)

                currentWidth = targetStrokeWidth
                lastWidth = speed.toFloat()

                // The next segment starts where this one ended, keeping the curve continuous.
                this.oldest = bezierCurve.midPoint
            }

            // Samples shift on every call, including the early ones that draw nothing.
            this.previous = current
            this.latest = latest
        }

        /**
         * Both latest and oldest start at the touch-down point so the first segment begins there.
         */
        fun startStroke(x: Float, y: Float, timestamp: Long) {
            val point = Point(x, y, timestamp)
            latest = point
            oldest = point
        }

        /**
         * Called on up and cancel so the next stroke does not connect to this one.
         */
        fun reset() {
            previous = null
            latest = null
            oldest = null
            lastWidth = 3.0f
            currentWidth = 3.0f
        }
    }

    /**
     * Touch slop in pixels, e.g. 24 px at density 3. It is compared against raw event coordinates.
     */
    private val minDistance: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var listener: OnEmptyChangedListener? = null

    /**
     * Finished strokes as integer points with event times; every size change tells the listener
     * the current isEmpty.
     */
    private val strokes = NotifyingList<List<Triple<Int, Int, Long>>> {
        listener?.onEmptyChanged(isEmpty)
    }

    /**
     * Points of the stroke in progress; moved into strokes on ACTION_UP and dropped on
     * ACTION_CANCEL.
     */
    private val points = mutableListOf<Triple<Int, Int, Long>>()

    private val bitmapBuffer: StrokeBitmap = StrokeBitmap()
    private val curveDrawer = CurveDrawer()

    /**
     * Evaluated during construction because the paint initializer below reads it. The theme's
     * primary color is preferred, then the accent, then the default, taking the first whose
     * contrast with white exceeds 1.5.
     */
    private val strokeColor: Int by lazy {
        val defaultColor = 0xFF2265A9.toInt()

        val colorPrimary = getThemeColor(android.R.attr.colorPrimary, defaultColor)
        val colorAccent = getThemeColor(android.R.attr.colorAccent, defaultColor)

        when {
            hasEnoughContrast(colorPrimary) -> colorPrimary
            hasEnoughContrast(colorAccent) -> colorAccent
            else -> defaultColor
        }
    }

    /**
     * Round caps make each drawPoint call a round dot whose diameter is the paint's strokeWidth,
     * which drawStroke overwrites per point.
     */
    private val paint: Paint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
        color = strokeColor
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 3.0f
    }

    /**
     * Records a sample only if it is farther than minDistance from the last recorded point, so the
     * stored stroke is thinned to the touch slop; with a slop of 24 px a sample 20 px away is
     * skipped. The first sample of a stroke is always kept.
     */
    private fun addPoint(x: Float, y: Float, timestamp: Long) {
        val last = points.lastOrNull()

        if (last == null ||
            sqrt(((y - last.second) * (y - last.second) + (x - last.first) * (x - last.first)).toDouble()) > minDistance
        ) {
            points.add(Triple(x.toInt(), y.toInt(), timestamp))
        }
    }

    /**
     * Public methods throw IllegalStateException when called off the main thread.
     */
    private fun checkMainThread() {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            throw IllegalStateException("Must be called from main thread")
        }
    }

    /**
     * Erasing the bitmap first resets pointCount, so the listener fired by strokes.clear() reports
     * empty; an empty stroke list fires nothing.
     */
    fun clear() {
        checkMainThread()
        bitmapBuffer.clear()
        strokes.clear()
        points.clear()
        invalidate()
    }

    fun getSignature(): SignatureStrokes {
        checkMainThread()
        // Returns a copy of the outer list, so later strokes do not change it.
        return SignatureStrokes(strokes.items.toList())
    }

    fun setOnEmptyChangedListener(listener: (Boolean) -> Unit) {
        checkMainThread()

        this.listener = object : OnEmptyChangedListener {
            override fun onEmptyChanged(isEmpty: Boolean) {
                listener.invoke(isEmpty)
            }
        }
        // Reports the current state at once so the caller need not wait for the next stroke.
        this.listener?.onEmptyChanged(isEmpty)
    }

    /**
     * Empty means the drawn distance is below 5 dp in pixels, e.g. 15 px at density 3; the number
     * of recorded strokes plays no part.
     */
    private val isEmpty: Boolean
        get() = bitmapBuffer.pointCount < TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            resources.displayMetrics
        )

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The bitmap is recycled here and only recreated by a later onSizeChanged.
        bitmapBuffer.release()
    }

    /**
     * Reads one theme attribute, falling back to the default when it is absent, and recycles the
     * TypedArray even on return.
     */
    private fun getThemeColor(attrRes: Int, default: Int): Int {
        context.obtainStyledAttributes(intArrayOf(attrRes)).let {
            try {
                return it.getColor(0, default)
            } finally {
                it.recycle()
            }
        }
    }

    private fun hasEnoughContrast(backgroundColor: Int): Boolean {
        val contrastWithWhite = ColorUtils.calculateContrast(backgroundColor, Color.WHITE)
        return contrastWithWhite > 1.5
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The layout editor preview gets no ink.
        if (!isInEditMode && bitmapBuffer.hasBitmap()) {
            bitmapBuffer.draw(canvas, 0f, 0f, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips zero sizes because Bitmap.createBitmap rejects a zero width or height.
        if (w > 0 && h > 0) {
            bitmapBuffer.resize(w, h)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true for ACTION_DOWN is what keeps the move and up events coming.
        if (!isEnabled || event == null) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                addPoint(event.x, event.y, event.eventTime)
                curveDrawer.startStroke(event.x, event.y, event.eventTime)
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched samples are replayed oldest first, before the current position, so fast
                // movement keeps its detail.
                repeat(event.historySize) { i ->
                    val x = event.getHistoricalX(i)
                    val y = event.getHistoricalY(i)
                    val timestamp = event.getHistoricalEventTime(i)
                    addPoint(x, y, timestamp)
                    curveDrawer.addPoint(x = x, y = y, timestamp = timestamp, bitmapBuffer, paint)
                }

                addPoint(event.x, event.y, event.eventTime)
                curveDrawer.addPoint(x = event.x, y = event.y, timestamp = event.eventTime, bitmapBuffer, paint)
            }
            MotionEvent.ACTION_UP -> {
                addPoint(event.x, event.y, event.eventTime)
                // A copy is stored since points is cleared on the next line.
                strokes.add(points.toList())
                points.clear()
                curveDrawer.reset()
            }
            // Cancel discards the stroke in progress; ink already drawn to the bitmap stays.
            MotionEvent.ACTION_CANCEL -> {
                points.clear()
                curveDrawer.reset()
            }
            else -> return true
        }
        invalidate()
        return true
    }
}
