/*
 * Runs touch exploration for accessibility over its surrounding view tree as an invisible overlay:
 * draw paints nothing. On touch down it rebuilds a list of focus targets if layout has changed
 * since the last build. Targets are clickable views and views with a content description, with
 * bounds mapped into the coordinates of this view's parent and ordered topmost first. As the
 * finger moves beyond the touch slop, updateFocus hit-tests that list. On a new hit it stores the
 * focused view, gives haptic feedback for clickables and asks the NodeProvider to focus the node
 * by id and description. A second finger pauses exploring.
 */
package com.zalsavel.payments.android.models.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.Lazy;

import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import ek.DependencyScope;

import fa.FocusItem;
import fa.GestureListener;

import ha.NodeProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class AccessibilityHelperView extends View {
    /**
     * Also read and written from outside through the static access$ accessors below.
     */
    private View focusedView;
    private GestureDetector gestureDetector;
    /**
     * True from touch down until the first focus change, the first miss, or a return from two
     * fingers to one. It lets only the first evaluation after touch down clear focus on a miss.
     */
    private boolean touchStarted;
    private int touchSlop;
    /**
     * Kotlin lazy that resolves the NodeProvider from the dependency scope on first use.
     */
    private final Lazy nodeProvider$delegate;
    /**
     * Ordered topmost first, so the first item that contains a point is the one the user sees on
     * top.
     */
    private final List<FocusItem> items = new ArrayList();
    /**
     * Starts true so the first touch down builds the list; onLayout sets it again.
     */
    private boolean needsRefresh = true;
    /**
     * Gates onTouchMove: true after touch down or a return to one finger, false after up or a
     * second finger down.
     */
    private boolean exploring;
    /**
     * Stays -1 until the first touch down. After that it holds the last touch-down point or the
     * later point of a focus change, which is the origin for the touch-slop check.
     */
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private final GestureListener gestureListener = new GestureListener(this);

    public AccessibilityHelperView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Resolution is deferred until the first focus request, with null parameters.
        this.nodeProvider$delegate = LazyKt.lazy(new NodeProviderInitializer(DependencyScope.INSTANCE, null));
        initGestures(context);
    }

    public static final View access$getFocusedView$p(AccessibilityHelperView view) {
        return view.focusedView;
    }

    public static final void access$setFocusedView$p(AccessibilityHelperView view, View focusedView) {
        view.focusedView = focusedView;
    }

    /**
     * Skips this overlay itself. Returning true tells collectItems not to descend, so the children
     * of a collected container are never collected.
     */
    private final boolean collectItem(View view) {
        if (view == this || (!view.isClickable() && (view.getContentDescription() == null || view.getContentDescription().length() == 0))) {
            return false;
        }
        // The bounds start in the parent's coordinates from the view's layout edges, before any
        // transform.
        RectF rectF = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mapToRoot(view, rectF);
        this.items.add(new FocusItem(view, rectF));
        return true;
    }

    /**
     * Depth-first walk that descends only into groups which were not collected as items
     * themselves.
     */
    private final void collectItems(View view) {
        if (!collectItem(view) && (view instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                List<View> children = new ArrayList<>();
                sortChildrenByZ(viewGroup, children);
                // topmost children first
                Iterator iterator = CollectionsKt.reversed(children).iterator();
                while (iterator.hasNext()) {
                    collectItems((View) iterator.next());
                }
            }
        }
    }

    private final NodeProvider getNodeProvider() {
        return (NodeProvider) this.nodeProvider$delegate.getValue();
    }

    private final void initGestures(Context context) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        GestureDetector gestureDetector = this.gestureDetector;
        gestureDetector.setIsLongpressEnabled(false);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Applies the view's own transform, then climbs ancestors up to, but not including, this
     * view's parent, stopping at the root. Each ancestor subtracts its scroll, applies its
     * transform and adds its left/top. For example, with no transforms, a left edge of 10 inside
     * an ancestor at left 100 scrolled by 20 maps to 10 - 20 + 100 = 90.
     */
    private final void mapToRoot(View view, RectF rectF) {
        view.getMatrix().mapRect(rectF);
        ViewParent parent = view.getParent();
        while ((parent instanceof View) && !Intrinsics.areEqual(parent, getParent())) {
            View parentView = (View) parent;
            rectF.offset(-parentView.getScrollX(), -parentView.getScrollY());
            parentView.getMatrix().mapRect(rectF);
            rectF.offset(parentView.getLeft(), parentView.getTop());
            parent = parentView.getParent();
        }
    }

    /**
     * A second finger stops exploring until onPointerUp brings the count back to one; the event is
     * never consumed.
     */
    private final boolean onPointerDown(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1) {
            this.exploring = false;
            return false;
        }
        return false;
    }

    private final boolean onPointerUp(MotionEvent motionEvent) {
        // The count still includes the lifting pointer, so 2 means one finger remains. Exploring
        // resumes without the first-miss clearing.
        if (motionEvent.getPointerCount() == 2) {
            this.exploring = true;
            this.touchStarted = false;
            return false;
        }
        return false;
    }

    private final boolean onTouchDown(MotionEvent motionEvent) {
        // Rebuilds the item list only when layout has changed since the last build.
        if (this.needsRefresh) {
            this.items.clear();
            ViewParent parent = getParent();
            // Climbs to the first ancestor that is a View and collects from there.
            while (parent != null && !(parent instanceof View)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                collectItems((View) parent);
            }
            postInvalidate();
            this.needsRefresh = false;
        }
        this.exploring = true;
        this.touchStarted = true;
        // The slop check still uses the previous origin here; on the very first touch that origin
        // is (-1, -1).
        updateFocus(motionEvent.getX(), motionEvent.getY());
        this.lastX = motionEvent.getX();
        this.lastY = motionEvent.getY();
        // Returning true on down keeps the rest of the gesture coming to this view.
        return true;
    }

    private final boolean onTouchMove(MotionEvent motionEvent) {
        // Moves are ignored while exploring is paused by a second finger or ended by touch up.
        if (this.exploring) {
            updateFocus(motionEvent.getX(), motionEvent.getY());
            return false;
        }
        return false;
    }

    private final boolean onTouchUp(MotionEvent motionEvent) {
        this.exploring = false;
        return false;
    }

    // Insertion sort of the children by ascending Z, keeping drawing order for equal Z
    private final void sortChildrenByZ(ViewGroup viewGroup, List<View> list) {
        int childCount = viewGroup.getChildCount();
        // A single child needs no ordering.
        if (childCount == 1) {
            list.add(viewGroup.getChildAt(0));
            return;
        }
        Iterator iterator = RangesKt.until(0, childCount).iterator();
        while (iterator.hasNext()) {
            int index = ((IntIterator) iterator).nextInt();
            View childAt = viewGroup.getChildAt(index);
            float z = childAt.getZ();
            // Moves the insertion point back past every earlier child with a strictly higher Z.
            // For Z values 0, 2, 1, the third child stops at index 1, which gives 0, 1, 2.
            if (index > 0) {
                while (z < list.get(index - 1).getZ()) {
                    index--;
                    if (index <= 0) {
                        break;
                    }
                }
            }
            list.add(index, childAt);
        }
    }

    @SuppressLint({"InlinedApi"})
    private final void updateFocus(float x, float y) {
        // Moves smaller than touchSlop on both axes from the last origin leave focus unchanged.
        if (Math.abs(this.lastX - x) < this.touchSlop && Math.abs(this.lastY - y) < this.touchSlop) {
            return;
        }
        FocusItem hitItem = null;
        for (FocusItem focusItem : this.items) {
            // Only VISIBLE views (visibility 0) can be hit, because the list can hold views hidden
            // since the last rebuild.
            if (focusItem.getBounds().contains(x, y) && focusItem.getView().getVisibility() == 0) {
                hitItem = focusItem;
                break;
            }
        }
        // A miss clears focus only on the first evaluation after touch down; later misses keep the
        // current focus.
        if (hitItem == null && this.touchStarted) {
            this.touchStarted = false;
            this.focusedView = null;
        } else if (hitItem != null && !Intrinsics.areEqual(hitItem.getView(), this.focusedView)) {
            this.focusedView = hitItem.getView();
            this.touchStarted = false;
            // The new focus point becomes the origin for the next slop check.
            this.lastX = x;
            this.lastY = y;
            if (hitItem.getView().isClickable()) {
                performHapticFeedback(6, 3);
            }
            CharSequence contentDescription = hitItem.getView().getContentDescription();
            if (contentDescription != null && contentDescription.length() > 0) {
                // Views without a description still become focusedView but get no node focus.
                getNodeProvider().focusNode(hitItem.getView().getId(), contentDescription);
            }
        }
    }

    /**
     * Draws nothing, not even a background, so the overlay stays invisible while still receiving
     * touches.
     */
    @Override // android.view.View
    @SuppressLint({"MissingSuperCall"})
    public void draw(Canvas canvas) {
    }

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only marks the items stale; the rebuild waits for the next touch down.
        this.needsRefresh = true;
    }

    @Override // android.view.View
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        GestureDetector gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            // Every constructor sets gestureDetector, so this throws only if initGestures was
            // skipped.
            Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");
            throw null;
        }
        // Every event goes to the gesture detector before the local handling below.
        gestureDetector.onTouchEvent(motionEvent);
        boolean handled = false;
        // The masked actions are DOWN (0), UP (1), MOVE (2), POINTER_DOWN (5) and POINTER_UP (6);
        // only DOWN can return true.
        switch (motionEvent.getActionMasked()) {
            case 0:
                return onTouchDown(motionEvent);
            case 1:
                handled = onTouchUp(motionEvent);
                break;
            case 2:
                handled = onTouchMove(motionEvent);
                break;
            case 5:
                handled = onPointerDown(motionEvent);
                break;
            case 6:
                handled = onPointerUp(motionEvent);
                break;
        }
        return handled;
    }

    public AccessibilityHelperView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Same setup as the two-argument constructor, but it uses the Alt initializer for the lazy
        // NodeProvider.
        this.nodeProvider$delegate = LazyKt.lazy(new NodeProviderInitializerAlt(DependencyScope.INSTANCE, null));
        initGestures(context);
    }
}
