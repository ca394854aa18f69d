/*
 * Draws timestamps as white dots along a horizontal line a little above the middle of the view,
 * and joins each consecutive pair of dots with a thin line. setTimestamps turns each stamp into an
 * x position and requests a redraw. onDraw then walks those positions two at a time.
 */
package com.cyridor.driver.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class ShiftTimeline extends View {
        Paint paint = new Paint();
        /**
         * Pixel size of 2 density-independent pixels, set by initDp; it scales the dot radius, the
         * line width and the vertical offset.
         */
        float dp = 0;
        public ShiftTimeline(Context context, AttributeSet attrs) {
            super(context, attrs);
            initDp(context);
        }
        public void initDp(Context context) {
            dp =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2.0f, context.getResources().getDisplayMetrics());
        }

        public ShiftTimeline(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initDp(context);            
        }

        private ArrayList<Float> points = new ArrayList<Float>();

        /**
         * Each stamp is divided by 1000 with integer division before it is placed between start
         * and end. For example, start 0, end 100 and stamp 50000 on a 400 px wide view give ratio
         * 0.5 and x 200. Positions use the width at the time of the call and are not recomputed on
         * resize.
         */
        public void setTimestamps(long start, long end, ArrayList<Long> stamps) {
            points.clear();            
            for (long stamp : stamps) {
                float ratio = (float)( (stamp / 1000) - start)/(float)(end - start);
                points.add(new Float(ratio * this.getWidth()));                
            }
            this.invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setColor(Color.parseColor("#ffffff"));

            // Points are paired: each pair is joined by a line
            boolean first = true;
            float lastPoint = 0f;
            for (float point : points) {

                if (!first) {
                    paint.setStrokeWidth(dp / 2);
                    canvas.drawLine(lastPoint, canvas.getHeight() / 2 - 3 * dp, point, canvas.getHeight() / 2 - 3 * dp, paint);
                } else {
                    lastPoint = point;
                }

                canvas.drawCircle(point, canvas.getHeight()/2 - (3 * dp), dp, paint);                

                // Odd-indexed points draw a line back to the preceding even-indexed point; with an
                // odd count, the last point gets only a dot.
                first = !first;
            }
        }
    }
