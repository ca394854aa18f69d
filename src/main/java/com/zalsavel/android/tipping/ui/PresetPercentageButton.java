/*
 * Compound view laid out vertically and centred, which inflates its preset-percentage layout into
 * itself and sets its background drawable. The two-argument constructor, used for XML inflation,
 * passes a default style attribute of 0.
 */
package com.zalsavel.android.tipping.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import tippingres.Drawables;
import tippingres.Ids;
import tippingres.Layouts;

public final class PresetPercentageButton extends LinearLayout {

   public PresetPercentageButton(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.setOrientation(LinearLayout.VERTICAL);
      this.setGravity(Gravity.CENTER);
      // Attaches the inflated children to this view, so the findViewById lookups below only work
      // after this line.
      inflate(context, Layouts.PRESET_PERCENTAGE_BUTTON, this);
      this.setBackgroundResource(Drawables.BACKGROUND);

      TextView titleElement = findViewById(Ids.TITLE);
      TextView valueElement = findViewById(Ids.VALUE);
   }

   public PresetPercentageButton(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }
}
