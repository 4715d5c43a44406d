package com.norlario.cherongyi.view.xview;

import android.view.animation.Interpolator;

/**
 * An interpolator that rises to 1 at a quarter of the time and then falls
 * back to 0
 * 
 */
public class BackInterpolator implements Interpolator {
	private final float coefficientBefore;
	private final float coefficientAfter;

	public BackInterpolator() {
		coefficientAfter = 1.7777778f;
		coefficientBefore = 5.3333335f;
	}

	/**
	 * Both branches give 1 at x = 0.25 (0.1875 × 16/3 and 0.5625 × 16/9), so the curve is
	 * continuous, and it returns to 0 at x = 1.
	 */
	public float getInterpolation(float x) {
		if (x > 0.25f) {
			x -= 1.0f;
			return coefficientAfter * x * x;
		} else {
			return (x - x * x) * coefficientBefore;
		}
	}

}
