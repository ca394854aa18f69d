/*
 * A button that shows the bundled icon font: both constructors apply it right after the superclass
 * setup, taking the typeface from the shared loader cache.
 */
package com.cyridor.txconnect.connect.ui.fontmaterial;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonMaterial extends AppCompatButton {


    public ButtonMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }


    public ButtonMaterial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();

    }

    public void applyTypeface()
    {
        // Skipped in edit mode, so the layout preview keeps the default font.
        if (!isInEditMode()) {
            this.setTypeface(IconFontLoader.loadTypeface(this.getContext(), IconFontLoader.IconFont.MATERIAL_DESIGN));
        }
    }
}
