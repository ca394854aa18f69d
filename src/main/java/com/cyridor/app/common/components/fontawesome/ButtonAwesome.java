package com.cyridor.app.common.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.iterables.e_2;

public class ButtonAwesome extends Button {
    /**
     * Static, so this one cache object is shared by all ButtonAwesome instances.
     */
    private static e_2<String, Typeface> typefaceCache = new e_2<>(12);

    public ButtonAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public void applyTypeface() {
        final String fontName = "FONTAWESOME";
        Typeface typeface = typefaceCache.c(fontName);
        // A null lookup means the font asset is read, then stored under "FONTAWESOME" for later
        // lookups.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            typefaceCache.d(fontName, typeface);
        }
        setTypeface(typeface);
    }

    public ButtonAwesome(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }
}
