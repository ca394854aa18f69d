/*
 * TextView counterpart of ButtonAwesome with its own static cache: applyTypeface loads the bundled
 * font asset once, caches it and applies it. It skips the font entirely when the view is drawn in
 * a layout editor preview.
 */
package com.cyridor.app.common.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.collection.LruCache;

public class TextAwesome extends TextView {
    /**
     * Separate from ButtonAwesome's cache, so each of the two classes loads the asset once on its
     * own.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public TextAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public void applyTypeface() {
        // In a layout editor preview the method returns early and the default typeface stays, so
        // no asset is loaded there.
        if (isInEditMode()) {
            return;
        }

        final String fontName = "FONTAWESOME";
        Typeface typeface = typefaceCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            typefaceCache.put(fontName, typeface);
        }
        setTypeface(typeface);
    }
}
