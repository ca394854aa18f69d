package com.cyridor.app.common.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.iterables.e_2;

public class TextAwesome extends TextView {
    /**
     * Kept apart from ButtonAwesome's cache, so each class reads the asset for itself.
     */
    private static e_2<String, Typeface> typefaceCache = new e_2<>(12);

    public TextAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public void applyTypeface() {
        // In layout-editor previews isInEditMode() is true and the default typeface is kept.
        if (isInEditMode()) {
            return;
        }

        final String fontName = "FONTAWESOME";
        Typeface typeface = typefaceCache.c(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            typefaceCache.d(fontName, typeface);
        }
        setTypeface(typeface);
    }
}
