/*
 * Button whose text is drawn in the typeface from the bundled asset "fontawesome-webfont.ttf".
 * Both constructors call applyTypeface, which reads the font through a static cache shared by
 * every ButtonAwesome, so the asset is parsed once for all buttons rather than once per button.
 */
package com.cyridor.app.common.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.collection.LruCache;

public class ButtonAwesome extends Button {
    /**
     * Static, so shared by all buttons; this class only ever stores the single key "FONTAWESOME",
     * so the capacity of 12 is never filled.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public ButtonAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public void applyTypeface() {
        final String fontName = "FONTAWESOME";
        Typeface typeface = typefaceCache.get(fontName);
        // On the first call, or after the entry is evicted, the font is built from the app assets
        // and cached; later calls reuse the same Typeface object.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            typefaceCache.put(fontName, typeface);
        }
        setTypeface(typeface);
    }

    public ButtonAwesome(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }
}
