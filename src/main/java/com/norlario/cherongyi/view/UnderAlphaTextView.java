/*
 * A TextView drawn underlined whose text colour becomes translucent while pressed or disabled.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带下划线、按下或禁用时颜色半透明的TextView
 */

public class UnderAlphaTextView extends TextView {
	
	public UnderAlphaTextView(Context context) {
		super(context);
		init();
	}
	
	public UnderAlphaTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public UnderAlphaTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public UnderAlphaTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		// setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
		// switched on again on the next line.
		this.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
		this.getPaint().setAntiAlias(true);
		this.setClickable(true);
		// Reapplies the current colour through the override below, so the XML colour gets its
		// pressed and disabled variants.
		setTextColor(getTextColors().getDefaultColor());
	}
	
	@Override
	public void setTextColor(@ColorInt int color) {
		// States are matched in order: enabled and unpressed keeps the given colour, while pressed
		// or disabled gets the translucent one.
		int[][] states = new int[][] {
				new int[] {android.R.attr.state_enabled, -android.R.attr.state_pressed},
				new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed},
				new int[] {-android.R.attr.state_enabled}
		};
		// Keeps the RGB bits and sets alpha to 0x88: 0xFF336699 becomes 0x88336699.
		int translucent = (color & 0xffffff) + 0x88000000;
		int[] colors = new int[] {color, translucent, translucent};
		ColorStateList list = new ColorStateList(states, colors);
		setTextColor(list);
	}
}
