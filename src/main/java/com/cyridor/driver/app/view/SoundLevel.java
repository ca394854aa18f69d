/*
 * Draws a filled circle centred in the view whose radius grows with a smoothed level. setLevel
 * moves the smoothed value halfway toward each new level, setLevelAndSmoothed sets both values
 * directly, and onDraw turns the smoothed value into a radius.
 */
package com.cyridor.driver.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SoundLevel extends View {
        private Paint paint;
        private float level = 0.0f;
        private float smoothedLevel = 0.0f;
        private ArrayList<Float> history = new ArrayList();

        public SoundLevel(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint(context);
        }
        public void initPaint(Context context) {
            context.getResources();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.parseColor("#ff8888"));
            paint.setStrokeWidth(2f);
        }

        float lerp(float v1, float v2, float ratio) {
            return v1 + ratio * (v2 - v1);
        }

        public void setColor(int value) {
            paint.setColor(value);
        }

        public void setLevel(float level) {
            this.level = level;
            // Each call halves the remaining gap: starting from 0, two calls with level 1 give 0.5
            // and then 0.75.
            this.smoothedLevel = this.lerp(this.smoothedLevel, this.level, 0.5f);
            this.invalidate();
        }

        public void setLevelAndSmoothed(float nv, float ov) {
            this.level = nv;
            this.smoothedLevel = ov;
            this.invalidate();
        }

        public SoundLevel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaint(context);
        }

        ArrayList<Float> samples = new ArrayList<Float>();

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float low = canvas.getHeight()/2.25f;
            // A smoothed level of 0 gives a radius of height/2.25, and a level of 1 gives half the
            // width; for a 200×90 view, 0.5 gives 40 + (100 − 40) × 0.5 = 70.
            float r = low + (canvas.getWidth()/2.0f - low) * this.smoothedLevel;

            canvas.drawCircle(canvas.getWidth()/2.0f, canvas.getHeight()/2.0f, r, paint);
        }
    }
