/*
 * A TextView that draws its text in an icon font from the app's assets. One Typeface is shared by
 * all instances through a static cache, so the asset is normally loaded only once.
 */
package com.cyridor.app.common.components.material;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import android.util.LruCache;

public class TextMaterial extends TextView
{
	/**
	 * Holds at most 12 entries, but this class only ever stores the one "MATERIAL" key.
	 */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

	public TextMaterial(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyMaterialFont();
	}

	public void applyMaterialFont()
	{
		// Skipped in a layout editor preview, which leaves the default typeface there.
		if (isInEditMode() == false)
		{
			Typeface typeface = typefaceCache.get("MATERIAL");

			// On first use the font is loaded and stored under the same key that was just checked.
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(getContext().getAssets(), "Material-Design-Iconic-Font.ttf");
				typefaceCache.put("MATERIAL", typeface);
			}
			setTypeface(typeface);
		}
	}
}
