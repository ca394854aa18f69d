/*
 * Draws the image clipped to a circle: each onDraw rebuilds a circular path, clips the canvas to
 * it and lets the normal image drawing run inside.
 */
package com.cyridor.driver.app.quanetro.activity.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown inside a circle (the driver's avatar on the meter screen).
 */
public class CircularImageView extends AppCompatImageView {
    private final Path clip = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One Path is reused and reset on each draw, so size changes are followed without a new
        // allocation per frame.
        clip.reset();
        // The circle is centred, with a radius of half the shorter side. For example, a 120x80
        // view gives a radius of 40 at (60, 40).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
