/*
 * A vertical index bar that draws one letter per equal band of its padded height and turns touch
 * positions into letter indices. Dragging over it updates mChoose and redraws with the chosen
 * letter highlighted. It also notifies the listener, shows the optional dialog TextView and swaps
 * in the selected background. Lifting the finger resets all of that. The title map is a separate
 * lookup that callers fill with setTitle and read with getTitleIndex.
 */
package com.norlario.cherongyi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlario.cherongyi.R;

import java.util.HashMap;

public class SlideBarView extends View {
	float mLetterSize = 35;
	int mLetterColor = 0xFF666666, mSelectLetterColor = 0xFFFF0000;
	Drawable mBackground, mSelectBackground;
	boolean mIsBoldface;
	boolean mIsLetterCenter;
	private OnLetterChangedListener mLetterChangedListener;
	private int mChoose = -1;// 选中
	private Paint mPaint;
	private String mLetters = "ABCDFGHJKLMNPQRSTWXYZ";
	private int mWidth, mHeight;
	private TextView mTextDialog;
	private HashMap<String, Integer> map;
	
	public SlideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SlideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public SlideBarView(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * Attribute values override the field defaults only when attrs are given; the single-argument
	 * constructor keeps mIsLetterCenter false and mSelectBackground null. The background read at
	 * the end is the one applied by the super constructor, and it is restored on finger up.
	 */
	private void init(Context context, AttributeSet attrs) {
		map = new HashMap<>();
		if (context != null && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideBarView, 0, 0);
			mLetterSize = a.getDimension(R.styleable.SlideBarView_letterSize, mLetterSize);
			mLetterColor = a.getColor(R.styleable.SlideBarView_letterColor, mLetterColor);
			mSelectLetterColor = a.getColor(R.styleable.SlideBarView_selectLetterColor, mSelectLetterColor);
			mSelectBackground = a.getDrawable(R.styleable.SlideBarView_selectBackground);
			mIsBoldface = a.getBoolean(R.styleable.SlideBarView_isBoldface, false);
			mIsLetterCenter = a.getBoolean(R.styleable.SlideBarView_isLetterCenter, true);
			a.recycle();
		}
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTypeface(mIsBoldface ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		mPaint.setTextSize(mLetterSize);
		mPaint.setAntiAlias(true);
		setClickable(true);
		mBackground = getBackground();
	}
	
	public void setLetters(String letters) {
		mLetters = letters;
	}
	
	public void setTextDialog(TextView textDialog) {
		this.mTextDialog = textDialog;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = h - this.getPaddingTop() - this.getPaddingBottom();
		mWidth = w;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int letterCount = mLetters.length();
		for (int i = 0; i < letterCount; i++) {
			String str = mLetters.substring(i, i + 1);
			float width = mPaint.measureText(str);
			mPaint.setColor(i == mChoose ? mSelectLetterColor : mLetterColor);
			// Each letter's band is mHeight divided by the letter count in integer division, and
			// the baseline sits at the band's middle. With height 400 and 20 letters the band is
			// 20, so letter 3 is drawn at 70 plus top padding.
			canvas.drawText(str, mIsLetterCenter ? (mWidth - width) / 2 : getPaddingLeft() + (mLetterSize - width) / 2, mHeight / mLetters.length() * (i + 0.5f) + this.getPaddingTop(), mPaint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * JELLY_BEAN is targeted because setBackground needs that API level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float y = event.getY();
		int oldChoose = mChoose;
		
		if (y < getPaddingTop()) {
			mChoose = 0;
		} else if (y >= mHeight + getPaddingTop()) {
			mChoose = mLetters.length() - 1;
		} else {
			// Touches above or below the content clamp to the first or last letter. Inside, the
			// index is proportional: with top padding 0, height 400 and 20 letters, y = 130 gives
			// 6.5, truncated to 6.
			mChoose = (int) ((y - getPaddingTop()) / mHeight * mLetters.length());
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			this.setBackground(mBackground);
		}
		// Fires only when the index changes, so moving within one band does not repeat the
		// callback. It never fires on finger up, because mChoose is -1 then.
		if (oldChoose != mChoose && mChoose != -1) {
			if (mLetterChangedListener != null) {
				mLetterChangedListener.onChanged(mLetters.substring(mChoose, mChoose + 1), mChoose);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(mLetters.substring(mChoose, mChoose + 1));
				mTextDialog.setVisibility(View.VISIBLE);
			}
			this.setBackground(mSelectBackground);
			
		}
		invalidate();
		return super.dispatchTouchEvent(event);
	}
	
	public void setTitle(String title, int position) {
		map.put(title, position);
	}
	
	/**
	 * Returns null for a title never passed to setTitle.
	 */
	public Integer getTitleIndex(String title) {
		return map.get(title);
	}
	
	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.mLetterChangedListener = listener;
	}
	
	public interface OnLetterChangedListener {
		void onChanged(String str, int choose);
	}
}
