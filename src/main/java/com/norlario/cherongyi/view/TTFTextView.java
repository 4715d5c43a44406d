/*
 * A TextView whose constructors all replace the typeface with a font loaded from the app's assets.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TTFTextView extends TextView {
	public TTFTextView(Context context) {
		super(context);
		init(context);
	}
	
	public TTFTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TTFTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public TTFTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void init(Context context){
		// Loaded anew for every view created; if the asset is missing, createFromAsset throws and
		// construction fails.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "ttf/luminari.ttf");
		setTypeface(tf);
	}
}
