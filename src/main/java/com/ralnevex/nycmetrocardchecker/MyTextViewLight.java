/*
 * A TextView that loads its typeface from an app asset whenever it is inflated from layout
 * attributes.
 */
package com.ralnevex.nycmetrocardchecker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the light font, assets/gxl.ttf.
 */
public class MyTextViewLight extends TextView {

	public MyTextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The font file is read again for every instance; nothing here caches it.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "gxl.ttf"));
	}
}
