/*
 * Captures a handwritten signature: touch samples drive two paths at once. StrokeDrawer joins the
 * last three samples into cubic Bezier curves and stamps each curve as width-varying dots into
 * InkBuffer's off-screen bitmap, which onDraw copies to the screen, while InkBuffer also sums the
 * length of ink drawn. In parallel, addPoint records slop-filtered integer points for the current
 * stroke, and on finger-up that stroke is copied into a NotifyingList whose size changes report to
 * the Listener whether total ink is still short. The bitmap exists only after onSizeChanged
 * reports a positive size and is released on detach. The public methods must run on the main
 * thread.
 */
package com.zalsavel.payments.android.models.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import app.cardpayment.SignatureStrokes;

/**
 * A view that captures a handwritten signature as variable width strokes.
 */
public final class SignatureView extends View {

    /**
     * Minimum pixel distance between recorded points. It filters only the recorded points; every
     * sample is still drawn.
     */
    private final float touchSlop;
    private final Paint paint;
    /**
     * Evaluated during construction, because the constructor reads it to set the paint color.
     */
    private final Lazy penColor;
    private final InkBuffer inkBuffer = new InkBuffer();
    private final StrokeDrawer strokeDrawer = new StrokeDrawer();
    /**
     * One element per finished stroke, each a list of (x, y, event time) triples. Any change in
     * its size calls the listener.
     */
    private final NotifyingList<List<Triple<Integer, Integer, Long>>> changeTracker;
    /**
     * Points of the stroke in progress. They are cleared on up and cancel, so each down starts an
     * empty stroke.
     */
    private final List<Triple<Integer, Integer, Long>> points = new ArrayList<>();
    private Listener listener;
    
    /**
     * Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyleAttr with 0. Any
     * other bits are ignored.
     */
    public SignatureView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * The first point of a stroke is always kept. After that, a point is kept only when its
     * distance from the last kept point is greater than touchSlop. With slop 24 and last point
     * (100, 100), the point (110, 115) is 18.03 away and is dropped, while (130, 100) is 30 away
     * and is stored. Stored coordinates are truncated to int, and later distances are measured
     * from those truncated values.
     */
    private final void addPoint(float x, float y, long timestamp) {
        Triple<Integer, Integer, Long> triple = CollectionsKt.lastOrNull(this.points);
        Double distance = triple == null ? null : Math.sqrt((double) ((triple.getFirst().intValue() - x) * (triple.getFirst().intValue() - x) + ((triple.getSecond().intValue() - y) * (triple.getSecond().intValue() - y))));
        if (distance == null || distance > this.touchSlop) {
            this.points.add(new Triple<>((int) x, (int) y, timestamp));
        }
    }

    /**
     * Throws instead of switching threads. The three public methods call it first.
     */
    private final void checkMainThread() {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (!Intrinsics.areEqual(mainThread, Thread.currentThread())) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    private final int getPenColor() {
        return ((Number) this.penColor.getValue()).intValue();
    }

    /**
     * Short means the summed ink length is below the value 5 passed through
     * TypedValue.applyDimension with the current display metrics. Only the drawn bitmap ink
     * counts, not the number of recorded strokes.
     */
    private final boolean isShortSignature() {
        return this.inkBuffer.getInkCount() < TypedValue.applyDimension(1, 5.0f, getResources().getDisplayMetrics());
    }

    private final int getThemeColor(int attr, int defaultColor) {
        // The array is recycled on both the normal and the failing path. defaultColor is the value
        // returned when the attribute is not set.
        TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{attr});
        try {
            int color = typedArray.getColor(0, defaultColor);
            typedArray.recycle();
            return color;
        } catch (Throwable e) {
            typedArray.recycle();
            throw e;
        }
    }

    /**
     * True when the contrast ratio against color -1 is above 1.5. It is used only to choose the
     * pen color.
     */
    private final boolean hasEnoughContrast(int color) {
        return ColorUtils.calculateContrast(color, -1) > 1.5d;
    }

    /**
     * The ink count is reset before the stroke list is cleared. The listener, which fires only
     * when the list was non-empty, therefore sees a count of 0 and reports a short signature.
     */
    public final void clear() {
        checkMainThread();
        this.inkBuffer.clear();
        this.changeTracker.clear();
        this.points.clear();
        invalidate();
    }

    /**
     * Includes finished strokes only; the points of a stroke still being drawn are not part of the
     * snapshot.
     */
    public final SignatureStrokes getStrokes() {
        checkMainThread();
        return new SignatureStrokes(this.changeTracker.snapshot());
    }

    /**
     * Replaces any earlier listener and reports the current state at once, so the caller gets a
     * value before any touch. After that, ChangeNotifier calls it on each stroke-list change.
     */
    public final void setListener(final Function1<? super Boolean, Unit> callback) {
        checkMainThread();
        this.listener = new Listener() {
            @Override
            public void onResult(boolean isShort) {
                callback.invoke(isShort);
            }
        };
        this.listener.onResult(isShortSignature());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Afterwards hasBitmap is false, so onDraw draws nothing until resize creates a new
        // bitmap.
        this.inkBuffer.release();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is missing before the first positive size and after detach. In edit mode
        // nothing is drawn.
        if (canvas != null && !isInEditMode() && this.inkBuffer.hasBitmap()) {
            this.inkBuffer.drawTo(canvas, 0.0f, 0.0f, this.paint);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Zero sizes are skipped, so resize never tries to create an empty bitmap.
        if (width > 0 && height > 0) {
            this.inkBuffer.resize(width, height);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // When disabled, the event is handed to the base class and neither ink nor points are
        // added.
        if (!isEnabled() || motionEvent == null) {
            return super.onTouchEvent(motionEvent);
        }
        boolean invalidate = false;
        // The action is not masked, so secondary pointer actions match no branch. 0 is
        // ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE and 3 ACTION_CANCEL, which drops the unfinished
        // stroke. Any other action changes nothing but is still consumed.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    // A move event can carry older batched samples. They are processed oldest
                    // first, before the current coordinates, so curves follow the order of time.
                    int historySize = motionEvent.getHistorySize();
                    if (historySize > 0) {
                        int i = 0;
                        do {
                            float historicalX = motionEvent.getHistoricalX(i);
                            float historicalY = motionEvent.getHistoricalY(i);
                            long historicalEventTime = motionEvent.getHistoricalEventTime(i);
                            addPoint(historicalX, historicalY, historicalEventTime);
                            this.strokeDrawer.drawSegment(historicalX, historicalY, historicalEventTime, this.inkBuffer, this.paint);
                            i++;
                        } while (i < historySize);
                    }
                    addPoint(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                    this.strokeDrawer.drawSegment(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime(), this.inkBuffer, this.paint);
                    invalidate = true;
                } else if (action == 3) {
                    // Only the unfinished point list and the drawer state are dropped. Ink already
                    // drawn for this stroke stays in the bitmap and in the ink count.
                    this.points.clear();
                    this.strokeDrawer.reset();
                }
            } else {
                // The final position is recorded but no segment is drawn for it. toList copies the
                // points, so clearing them next leaves the stored stroke intact. changeTracker.add
                // notifies the listener synchronously.
                addPoint(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                this.changeTracker.add(CollectionsKt.toList(this.points));
                this.points.clear();
                this.strokeDrawer.reset();
                invalidate = true;
            }
        } else {
            // Starts both paths: a recorded point and a new drawer curve anchored at this
            // position.
            addPoint(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
            this.strokeDrawer.begin(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
            invalidate = true;
        }
        if (invalidate) {
            invalidate();
        }
        // Every event is consumed while enabled, so the view keeps receiving the rest of the
        // gesture after the down.
        return true;
    }

    /**
     * SignatureView class constructor
     *
     * @param context The context to use in this view class
     * @param attributeSet attributes of this view
     * @param styleId default style attribute
     */
    public SignatureView(final Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        // Connects the stroke list to the listener. It reads the listener at call time, so changes
        // made before setListener notify no one.
        class ChangeNotifier extends Lambda<Unit> implements Function0<Unit> {

            ChangeNotifier() {
                super(0);
            }

            @Override
            public Unit invoke() {
                notifyListener();
                return Unit.INSTANCE;
            }

            void notifyListener() {
                if (SignatureView.this.listener != null) {
                    SignatureView.this.listener.onResult(SignatureView.this.isShortSignature());
                }
            }
        }
        this.changeTracker = new NotifyingList<>(new ChangeNotifier());
        // Tries the theme's primary color, then its accent color, and falls back to defaultColor
        // when neither has enough contrast. A missing attribute also resolves to defaultColor.
        class DefaultPenColor extends Lambda<Integer> implements Function0<Integer> {

            DefaultPenColor() {
                super(0);
            }

            @Override
            public Integer invoke() {
                int defaultColor = -14522967;
                int primaryColor = getThemeColor(android.R.attr.colorPrimary, defaultColor);
                int accentColor = getThemeColor(android.R.attr.colorAccent, defaultColor);
                if (hasEnoughContrast(primaryColor)) {
                    return Integer.valueOf(primaryColor);
                }
                if (!hasEnoughContrast(accentColor)) {
                    return Integer.valueOf(defaultColor);
                }
                primaryColor = accentColor;
                return Integer.valueOf(primaryColor);
            }
        }
        this.penColor = LazyKt.lazy(new DefaultPenColor());
        this.paint = new Paint();
        this.paint.setFlags(1);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
        this.paint.setColor(getPenColor());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Only the starting width: drawSegments overwrites the stroke width for every point it
        // stamps.
        this.paint.setStrokeWidth(StrokeDrawer.DEFAULT_WIDTH);
        // The scaled slop is in pixels, e.g. 24 px at density 3. addPoint compares this value with
        // pixel distances.
        this.touchSlop = (float) ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Mask 4 keeps attributeSet and forces the default style attribute to 0.
     */
    public SignatureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * A list that runs a callback whenever its size changes.
     */
    public static final class NotifyingList<T> {
        private final List<T> items;
        private final Function0<Unit> onChange;

        public NotifyingList(Function0<Unit> onChange) {
            this.onChange = onChange;
            this.items = new ArrayList<>();
        }

        /**
         * The size is compared before and after the call. An ArrayList add always grows the list,
         * so every add notifies.
         */
        public final void add(T item) {
            int size = this.items.size();
            this.items.add(item);
            if (size != this.items.size()) {
                this.onChange.invoke();
            }
        }

        /**
         * Notifies only when the list had items; clearing an empty list is silent.
         */
        public final void clear() {
            int size = this.items.size();
            this.items.clear();
            if (size != this.items.size()) {
                this.onChange.invoke();
            }
        }

        /**
         * Returns a copy, so callers cannot change the stored strokes through it.
         */
        public final List<T> snapshot() {
            return CollectionsKt.toList(this.items);
        }
    }

    /**
     * Draws smooth, variable width strokes as cubic Bezier curves.
     */
    public static final class StrokeDrawer {
        /**
         * Used as the starting paint width and as the value reset restores for both width fields.
         */
        static final float DEFAULT_WIDTH = 3.0f;
        /**
         * latest is the newest sample, previous the one before it, and oldest the start of the
         * next curve, which is the end of the last drawn curve.
         */
        private Point latest;
        private float lastStrokeWidth = DEFAULT_WIDTH;
        /**
         * Holds the smoothed speed value from the last curve, which feeds the next smoothing step.
         */
        private float lastWidth = DEFAULT_WIDTH;
        private Point oldest;
        private Point previous;

        public StrokeDrawer() {
        }

        /**
         * previous stays null, so the first drawSegment after begin only shifts the window and
         * draws nothing.
         */
        public final void begin(float x, float y, long timestamp) {
            this.latest = new Point(x, y, timestamp);
            this.oldest = this.latest;
        }

        /**
         * Uses the three most recent samples (newest, latest, previous) to build a curve from
         * oldest to the curve's end. It samples that curve into points with interpolated widths,
         * hands them to the buffer, and then slides the sample window forward.
         */
        public final void drawSegment(float x, float y, long timestamp, final InkBuffer canvas, final Paint strokePaint) {
            Point newest = new Point(x, y, timestamp);
            Point previous = this.previous;
            Point latest = this.latest;
            Point oldest = this.oldest;
            if (previous != null && latest != null && oldest != null) {
                final BezierCurve bezierCurve = new BezierCurve(newest, latest, previous, System.currentTimeMillis());
                // This speed spans two samples, newest to previous. A negative value, including
                // the -1 that speedTo returns for equal timestamps, is dropped and lastWidth is
                // used in its place.
                Float speed = newest.speedTo(previous);
                if (!(speed.floatValue() >= 0.0f)) {
                    speed = null;
                }
                // This is an even blend with the last value. With lastWidth 3 and speed 1, the
                // result is 1.5 + 0.5 = 2.0, and that 2.0 becomes the next lastWidth.
                float width = (this.lastWidth * 0.5f) + (((float) (speed == null ? (double) this.lastWidth : (double) speed.floatValue())) * 0.5f);
                // The width limits are chosen again on every call from the current bitmap size, so
                // a resize changes the stroke size.
                StrokeSize strokeSize = StrokeSize.Companion.forArea(canvas.getBitmapWidth(), canvas.getBitmapHeight());
                final float startWidth = this.lastStrokeWidth;
                final float widthDifference = strokeSize.widthFor(width) - startWidth;
                final float baseWidth = strokeSize.widthFor(width);
                // Faster curves get more samples. A speed of 0.3 gives max(1, 0.6) * 20 = 20
                // steps, and 2.5 gives 5 * 20 = 100. An equal-timestamp speed of -1 gives 40.
                final float steps = Math.max(1.0f, Math.abs(2.0f * bezierCurve.getSpeed())) * 20.0f;
                final float startX = oldest.getX();
                final float startY = oldest.getY();
                final float control1X = bezierCurve.getControl1().getX();
                final float control2X = bezierCurve.getControl2().getX();
                final float endX = bezierCurve.getEnd().getX();
                final float control1Y = bezierCurve.getControl1().getY();
                final float control2Y = bezierCurve.getControl2().getY();
                final float endY = bezierCurve.getEnd().getY();
                // Shared accumulators written by the mapping function. Each point is built from
                // freshly assigned values, so nothing carries over between steps.
                final FloatRef bezierX = new FloatRef();
                final FloatRef bezierY = new FloatRef();
                // IntRange is inclusive and steps is truncated to int, so 20 steps yield 21
                // points, from t = 0 to t = 1.
                Sequence<InkBuffer.PointF> map = SequencesKt.map(CollectionsKt.asSequence(new IntRange(0, (int) steps)), new Function1<Integer, InkBuffer.PointF>() {
                    @Override
                    public InkBuffer.PointF invoke(Integer step) {
                        return invoke(step.intValue());
                    }

                    public final InkBuffer.PointF invoke(int step) {
                        // Cubic Bernstein weights for t = step / steps: (1-t)^3, 3(1-t)^2 t, 3(1-t)
                        // t^2 and t^3. They sum to 1, so t = 0 lands on oldest and t = 1 on the
                        // curve end.
                        float t = ((float) step) / steps;
                        float tSquared = t * t;
                        float endWeight = tSquared * t;
                        float rest = 1.0f - t;
                        float restSquared = rest * rest;
                        float startWeight = restSquared * rest;
                        float control1Weight = (restSquared * 3.0f) * t;
                        float control2Weight = (rest * 3.0f) * tSquared;
                        bezierX.element = startX * startWeight;
                        bezierX.element += control1X * control1Weight;
                        bezierX.element += control2X * control2Weight;
                        bezierX.element += endX * endWeight;
                        bezierY.element = startY * startWeight;
                        bezierY.element += control1Y * control1Weight;
                        bezierY.element += control2Y * control2Weight;
                        bezierY.element += endY * endWeight;
                        // Width starts at the last curve's width and moves by widthDifference times
                        // t cubed to baseWidth, so most of the change comes near the end of the curve.
                        return new InkBuffer.PointF(bezierX.element, bezierY.element, startWidth + (widthDifference * endWeight));
                    }
                });
                // The fields can change here without affecting the points still to be computed.
                // The lazy sequence, which runs inside drawSegments, reads only the captured final
                // locals.
                lastStrokeWidth = baseWidth;
                lastWidth = width;
                canvas.drawSegments(SequencesKt.toList(map), strokePaint);
                // The next curve starts where this one ended, which chains the curves without
                // gaps.
                this.oldest = bezierCurve.getEnd();
            }
            // Slides the window: the current latest becomes previous and the new sample becomes
            // latest.
            this.previous = this.latest;
            this.latest = newest;
        }

        /**
         * Clears all three points, so the next stroke needs begin and then two more samples before
         * any ink appears.
         */
        public final void reset() {
            this.latest = null;
            this.previous = null;
            this.oldest = null;
            this.lastWidth = DEFAULT_WIDTH;
            this.lastStrokeWidth = DEFAULT_WIDTH;
        }
    }

    /**
     * Keeps the drawn strokes in a bitmap and counts how much ink has been drawn.
     */
    public static final class InkBuffer {
        private Bitmap bitmap;
        private Canvas canvas;
        /**
         * Summed pixel length of drawn ink. Only clear resets it; resize and release leave it
         * unchanged.
         */
        private int inkCount;

        public InkBuffer() {
        }

        private final void clearBitmap(Bitmap bitmap) {
            bitmap.eraseColor(0);
        }

        /**
         * Floors both points before measuring and truncates the result. For example, (10.7, 5.2)
         * to (13.1, 9.9) becomes (10, 5) to (13, 9), giving hypot(4, 3) = 5.
         */
        private final int computeDistance(PointF start, PointF end) {
            double startX = Math.floor((double) start.getX());
            double endX = Math.floor((double) end.getX());
            double startY = Math.floor((double) start.getY());
            double endY = Math.floor((double) end.getY());
            return (int) Math.hypot(Math.abs(startY - endY), Math.abs(startX - endX));
        }

        public final void clear() {
            this.inkCount = 0;
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                clearBitmap(bitmap);
            }
        }

        /**
         * A bitmap of the same size is kept and erased. Otherwise the old bitmap is recycled and
         * replaced. Either way the drawing is gone, while inkCount stays as it was.
         */
        public final void resize(int newWidth, int newHeight) {
            Bitmap bitmap = this.bitmap;
            // Keeps the current bitmap, cleared, only when the size is the same
            if (bitmap != null && (bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight)) {
                if (bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight) {
                    clearBitmap(bitmap);
                }
                return;
            }
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            Canvas canvas = null;
            this.bitmap = null;
            this.canvas = null;
            Bitmap localBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            this.bitmap = localBitmap;
            if (localBitmap != null) {
                canvas = new Canvas(localBitmap);
            }
            // Reached only if createBitmap returns null, which leaves both fields null.
            if (canvas == null) {
                throw new IllegalStateException();
            }
            this.canvas = canvas;
        }

        public final void drawTo(Canvas target, float x, float y, Paint paint) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                target.drawBitmap(bitmap, x, y, paint);
            }
        }

        /**
         * The map step that draws each point is lazy. Nothing is drawn until the loop below pulls
         * values through zipWithNext, and that loop also sums the distances between consecutive
         * points into inkCount.
         */
        public final void drawSegments(List<PointF> segments, final Paint strokePaint) {
            final Canvas canvas = this.canvas;
            // Without a canvas the points are neither drawn nor counted.
            if (canvas != null) {
                Sequence<Integer> deltas = SequencesKt.zipWithNext(SequencesKt.map(CollectionsKt.asSequence(segments), new Function1<PointF, PointF>() {
                    @Override
                    public final PointF invoke(PointF point) {
                        // Changes the shared paint, so after this call it keeps the width of the
                        // last point drawn.
                        strokePaint.setStrokeWidth(point.getWidth());
                        canvas.drawPoint(point.getX(), point.getY(), strokePaint);
                        return point;
                    }
                }), new Function2<PointF, PointF, Integer>() {
                    @Override
                    public final Integer invoke(PointF start, PointF end) {
                        return InkBuffer.this.computeDistance(start, end);
                    }
                });
                int delta = 0;
                // This loop is what triggers the drawing; dropping it would leave the bitmap
                // unchanged.
                for (Iterator<Integer> iterator = deltas.iterator(); iterator.hasNext(); ) {
                    delta += iterator.next().intValue();
                }
                this.inkCount += delta;
            }
        }

        public final int getBitmapHeight() {
            Bitmap bitmap = this.bitmap;
            return bitmap == null ? 0 : bitmap.getHeight();
        }

        public final int getInkCount() {
            return this.inkCount;
        }

        public final int getBitmapWidth() {
            Bitmap bitmap = this.bitmap;
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        /**
         * The bitmap must exist and not be recycled, and the canvas must be set.
         */
        public final boolean hasBitmap() {
            Bitmap bitmap = this.bitmap;
            return this.canvas != null && bitmap != null && !bitmap.isRecycled();
        }

        /**
         * Safe to call repeatedly: later calls find a null bitmap and only reset the fields.
         */
        public final void release() {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.bitmap = null;
            this.canvas = null;
        }

        /**
         * A point of a stroke together with the stroke width at that point.
         */
        public static final class PointF {
            private final float x;
            private final float y;
            private final float width;

            public PointF(float x, float y, float width) {
                this.x = x;
                this.y = y;
                this.width = width;
            }

            public final float getWidth() {
                return this.width;
            }

            public final float getX() {
                return this.x;
            }

            public final float getY() {
                return this.y;
            }
        }
    }

    /**
     * Describes a cubic Bezier Curve given three input points: B(n), B(n-1), and B(n-2)
     */
    public static final class BezierCurve {
        private final Point bn;
        private final Point bnMinus1;
        /**
         * bnMinus2 is the oldest of the three input samples and bn the newest.
         */
        private final Point bnMinus2;
        private final Point control1;
        private final Point control2;
        private final Point end;
        private final float speed;
        private final long timestamp;

        public BezierCurve(Point bn, Point bnMinus1, Point bnMinus2, long timestamp) {
            this.bn = bn;
            this.bnMinus1 = bnMinus1;
            this.bnMinus2 = bnMinus2;
            this.timestamp = timestamp;
            // control1 lies one third of the way from bnMinus2 to bnMinus1, and control2 two
            // thirds of the way. end is the midpoint between control2 and the point one third of
            // the way from bnMinus1 toward bn.
            this.control1 = this.bnMinus1.controlPointBefore(this.bnMinus2, this.timestamp);
            this.control2 = this.bnMinus1.controlPointTowards(this.bnMinus2, this.timestamp);
            this.end = this.control2.midpoint(this.bnMinus1.controlPointTowards(this.bn, this.timestamp), this.timestamp);
            // The curve's speed covers only the newest pair, bn to bnMinus1. drawSegment uses it
            // to choose the sample count.
            this.speed = this.bn.speedTo(this.bnMinus1);
        }

        public final Point getControl1() {
            return this.control1;
        }

        public final Point getControl2() {
            return this.control2;
        }

        public final Point getEnd() {
            return this.end;
        }

        public final float getSpeed() {
            return this.speed;
        }

        /**
         * Compares only the three input points and the timestamp; the control points, end and
         * speed are derived from them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BezierCurve)) {
                return false;
            }
            BezierCurve other = (BezierCurve) o;
            if (!Intrinsics.areEqual(this.bn, other.bn)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.bnMinus1, other.bnMinus1)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.bnMinus2, other.bnMinus2)) {
                return false;
            }
            return this.timestamp == other.timestamp;
        }

        @Override
        public int hashCode() {
            return ((this.bn.hashCode() * 31 + this.bnMinus1.hashCode()) * 31 + this.bnMinus2.hashCode()) * 31 + Long.hashCode(this.timestamp);
        }

        @Override
        public String toString() {
            return "BezierCurve(bn=" + this.bn + ", bnMinus1=" + this.bnMinus1 + ", bnMinus2=" + this.bnMinus2 + ", timestamp=" + this.timestamp + ")";
        }
    }

    /**
     * Describes a drawing point including x, y and timestamp, with additional utility methods
     */
    public static final class Point {
        private final long timestamp;
        private final float x;
        private final float y;

        public Point(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        /**
         * Plain Euclidean distance in pixels.
         */
        private final float distanceTo(Point point) {
            float dx = this.x - point.x;
            float dy = this.y - point.y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Weights this point by two thirds and the argument by one third. With this at (0, 0) and
         * the argument at (3, 6), the result is (1, 2).
         */
        public final Point controlPointTowards(Point start, long timestamp) {
            return new Point((0.6666667f * this.x) + (0.33333334f * start.x), (0.6666667f * this.y) + (0.33333334f * start.y), timestamp);
        }

        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        /**
         * Averages the two points' coordinates and stamps the result with the given timestamp.
         */
        public final Point midpoint(Point end, long timestamp) {
            return new Point((0.5f * this.x) + (0.5f * end.x), (0.5f * this.y) + (0.5f * end.y), timestamp);
        }

        /**
         * Weights this point by one third and the argument by two thirds. With this at (0, 0) and
         * the argument at (3, 6), the result is (2, 4).
         */
        public final Point controlPointBefore(Point start, long timestamp) {
            return new Point((0.33333334f * this.x) + (0.6666667f * start.x), (0.33333334f * this.y) + (0.6666667f * start.y), timestamp);
        }

        /**
         * Pixels per millisecond from end to this point. A distance of 10 over 4 ms gives 2.5.
         * Equal timestamps return -1, and an end that is newer than this point gives a negative
         * speed.
         */
        public final float speedTo(Point end) {
            float speed;
            long diff = this.timestamp - end.timestamp;
            if (0 != diff) {
                speed = distanceTo(end) / ((float) diff);
            } else {
                speed = -1.0f;
            }
            return speed;
        }

        /**
         * Float.compare treats NaN as equal to itself and separates 0.0 from -0.0, unlike ==.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Point)) {
                return false;
            }
            Point other = (Point) o;
            if (Float.compare(this.x, other.x) != 0) {
                return false;
            }
            if (Float.compare(this.y, other.y) != 0) {
                return false;
            }
            return this.timestamp == other.timestamp;
        }

        @Override
        public int hashCode() {
            return (Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y)) * 31 + Long.hashCode(this.timestamp);
        }

        @Override
        public String toString() {
            return "Point(x=" + this.x + ", y=" + this.y + ", timestamp=" + this.timestamp + ")";
        }
    }

    /**
     * Stroke width limits, chosen by the area of the drawing surface.
     */
    public enum StrokeSize {
        /**
         * Arguments in order: scale, maxWidth, minWidth, areaThreshold.
         */
        Small(0.1f, 4.0f, 1.0f, 0.0f),
        Medium(0.2f, 5.0f, 2.0f, 95000.0f),
        Large(1.3f, 8.0f, 2.0f, 250000.0f),
        Xlarge(2.8f, 11.0f, 3.0f, 600000.0f);
        
        public static final SizeSelector Companion = new SizeSelector();
        private final float areaThreshold;
        private final float maxWidth;
        private final float minWidth;
        /**
         * Divides the incoming speed in widthFor. A larger scale slows how fast the width falls as
         * speed rises.
         */
        private final float scale;

        public static final class SizeSelector {
            private SizeSelector() {
            }

            /**
             * Picks the last size whose area threshold is below the given area.
             */
            public final StrokeSize forArea(int width, int height) {
                // Starts from the first size and checks every later one, keeping the last whose
                // threshold the area exceeds. For 400 x 300 = 120000, Medium (95000) matches but
                // Large (250000) does not, so Medium is chosen. For 1080 x 1920 the result is
                // Xlarge, and for 0 x 0 it is Small. Small's own threshold is never checked.
                StrokeSize[] strokeSizes = StrokeSize.values();
                StrokeSize selection = strokeSizes[0];
                int lastIndex = ArraysKt.getLastIndex(strokeSizes);
                int i = 1;
                if (1 <= lastIndex) {
                    while (true) {
                        StrokeSize candidate = strokeSizes[i];
                        // The int product is compared as a float with the float threshold.
                        if (width * height > candidate.areaThreshold) {
                            selection = candidate;
                        }
                        if (i == lastIndex) {
                            return selection;
                        }
                        i++;
                    }
                }
                return selection;
            }
        }

        StrokeSize(float scale, float maxWidth, float minWidth, float areaThreshold) {
            this.scale = scale;
            this.maxWidth = maxWidth;
            this.minWidth = minWidth;
            this.areaThreshold = areaThreshold;
        }

        /**
         * For a nonzero speed, m = speed / scale and the width is 2 * sqrt(8 / m) - (m / 5)^9. For
         * Medium at speed 0.4, m = 2 gives about 4.0, which lies inside [2, 5]. At speed 2.0, m =
         * 10 gives 1.79 - 512, which is clamped up to 2.
         */
        public final float widthFor(float speed) {
            float resultWidth;
            // Zero speed skips the formula, which would divide by zero, and returns the widest
            // stroke.
            if (speed == 0.0f) {
                resultWidth = this.maxWidth;
            } else {
                double modifier = speed / this.scale;
                resultWidth = (float) ((2.0d * Math.sqrt((8.0d * modifier) / Math.pow(modifier, 2.0d))) - Math.pow(modifier / 5.0d, 9.0d));
            }
            // Clamps the result into the range [minWidth, maxWidth].
            return Math.max(Math.min(resultWidth, this.maxWidth), this.minWidth);
        }
    }

    /**
     * Told whether the signature is still too short.
     */
    public interface Listener {
        /**
         * isShort is true while the summed ink length is below the short-signature threshold.
         */
        void onResult(boolean isShort);
    }
}
