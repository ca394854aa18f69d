/*
 * A text view that shows the bundled icon font, set in its XML-inflation constructor through the
 * cached loader and skipped in edit mode.
 */
package com.cyridor.txconnect.connect.ui.fontmaterial;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextMaterial extends AppCompatTextView {


    public TextMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }



    public void applyTypeface()
    {
        if (!isInEditMode()) {
            this.setTypeface(IconFontLoader.loadTypeface(this.getContext(), IconFontLoader.IconFont.MATERIAL_DESIGN));
        }
    }
}
