/*
 * Loads icon-font typefaces from the app's assets and keeps them in a static cache keyed by the
 * enum constant's name. Each font file is read once and then reused by later views.
 */
package com.cyridor.txconnect.connect.ui.fontmaterial;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.LruCache;

public class IconFontLoader {


    public enum IconFont
    {
        MATERIAL_DESIGN("Material-Design-Iconic-Font.ttf");


        private String fileName;

        IconFont(String fileName)
        {
            this.fileName=fileName;
        }

        public String getFileName()
        {
            return fileName;
        }
    }




    /**
     * Holds up to 12 entries, more than the single font defined, so with one constant nothing is
     * evicted.
     */
    private static LruCache<String,Typeface> cache = new LruCache<String,Typeface>(12);

    public static Typeface loadTypeface(Context c, IconFont iconFont)
    {

        Typeface t =cache.get(iconFont.name());

        if (t==null)
        {
            t = Typeface.createFromAsset(c.getAssets(), iconFont.getFileName());
            cache.put(iconFont.name(),t);
        }
        return t;

    }
}
