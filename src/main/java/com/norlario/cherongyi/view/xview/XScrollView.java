/*
 * Turns a ScrollView into one that stretches at its edges: while a finger drags past the top or
 * bottom, the first child's top or bottom padding grows with damping, and on release a Scroller
 * animates that padding back to zero. A scroll that reaches an edge with speed is turned into a
 * short bounce by an XScroller, which computeScroll polls on every draw. Both touch handlers share
 * the same state (last touch Y, padding, edge position). resetPosition must run before any edge
 * logic so that mPosition, the cached child and the scroll range are current. computeScroll also
 * reports the scroll offset to an optional listener.
 */
package com.norlario.cherongyi.view.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.norlario.cherongyi.util.DensityUtil;

public class XScrollView extends ScrollView {
    /**
     * -1 means there is no previous touch point; each handler then takes the current raw Y, so the
     * first MOVE yields a delta of zero.
     */
    private float mLastTouchY = -1;
    private int mDampRatio = 2; //移动的阻尼系数
    private float mPaddingTop = 0;
    private float mPaddingBottom = 0;
    private Scroller mScroller;
    private View mChildView;
    /**
     * Edge state set by resetPosition: 0 between the edges, 1 at the top, 2 at or past the bottom,
     * 3 when the child is no taller than this view.
     */
    private int mPosition;
    /**
     * This and mLastLastScrollY hold the scroll offsets from recent computeScroll calls; their
     * difference is the scroll speed used to size a bounce.
     */
    private int mLastScrollY;
    /**
     * Scroll range, the child's height minus this view's height; it is computed once, when the
     * child is first cached.
     */
    private int mLength;
    /**
     * True while a finger is down; padding animations are not applied during that time.
     */
    private boolean mIsDown;
    private XScroller mBackScroller;
    private int mLastLastScrollY;
    private int mDy;
    /**
     * Largest padding stretch in px; init replaces this default with DensityUtil.dp_px of 400, and
     * MAX_BACK, the bounce cap, with 80.
     */
    private int MAX_DRAW = 600;
    private int MAX_BACK = 120;
    private XScrollListener xScrollListener;
    private final int SCROLL_DURATION = 400;

    public XScrollView(Context context) {
        super(context);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        MAX_DRAW = DensityUtil.dp_px(context, 400);
        MAX_BACK = DensityUtil.dp_px(context, 80);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mBackScroller = new XScroller(new BackInterpolator());
        // The platform overscroll effect is turned off; the edge effect here comes from padding
        // instead.
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Runs the same edge-stretch handling as onTouchEvent; once the top padding is positive, it
     * takes over the gesture from the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLastTouchY == -1) {
            mLastTouchY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPosition();
                mLastTouchY = ev.getRawY();
                mIsDown = true;
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchY = -1;
                mLastScrollY = getScrollY();
                if (mPosition == 1 || mPosition == 3) {
                    // On release, the top padding animates from its current value to 0 over
                    // SCROLL_DURATION; computeScroll reads this scroller and applies it.
                    mScroller.startScroll(0, (int) mPaddingTop, 0, (int) (0 - mPaddingTop), SCROLL_DURATION);
                } else if (mPosition == 2) {
                    mScroller.startScroll(0, (int) mPaddingBottom, 0, (int) (0 - mPaddingBottom), SCROLL_DURATION);
                }
                mIsDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dY = ev.getRawY() - mLastTouchY;
                mLastTouchY = ev.getRawY();
                if (mPosition == 1) {//上面
                    // Pulling down past the top is damped; pushing back up shrinks the padding one
                    // to one, and the padding is clamped at 0.
                    if (dY > 0) {
                        mPaddingTop += damp(mPaddingTop, dY);
                    } else {
                        mPaddingTop += dY;
                    }
                    if (mPaddingTop < 0) {
                        mPaddingTop = 0;
                    }
                    resetPadding();
                } else if (mPosition == 2) { //底部
                    if (dY < 0) {
                        mPaddingBottom += damp(mPaddingBottom, -dY);
                    } else {
                        mPaddingBottom += -dY;
                    }
                    if (mPaddingBottom < 0) {
                        mPaddingBottom = 0;
                    }
                    resetPadding();
                } else if (mPosition == 3) { //短布局
                    // With a short child the padding follows the finger both ways through damp and
                    // is not clamped, so it can go below 0.
                    mPaddingTop += damp(mPaddingTop, dY);
                    resetPadding();
                }
                mIsDown = true;
                break;
            default:
                mLastTouchY = -1;
                mLastScrollY = getScrollY();
                break;
        }

        if (mPaddingTop > 0) {
            // The forwarded event finds mLastTouchY already updated, so a MOVE gives a delta of 0
            // there and the padding does not change twice.
            this.onTouchEvent(ev);
            return true;
        }
        // Exceptions from the platform handler are caught and reported as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same handling for events that reach this view directly; while the top padding is positive,
     * the event is consumed here, so the platform does not scroll the content.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastTouchY == -1) {
            mLastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPosition();
                mLastTouchY = ev.getRawY();
                mIsDown = true;
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchY = -1;
                mLastScrollY = getScrollY();
                if (mPosition == 1 || mPosition == 3) {
                    mScroller.startScroll(0, (int) mPaddingTop, 0, (int) (0 - mPaddingTop), SCROLL_DURATION);
                } else if (mPosition == 2) {
                    mScroller.startScroll(0, (int) mPaddingBottom, 0, (int) (0 - mPaddingBottom), SCROLL_DURATION);
                }
                mIsDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dY = ev.getRawY() - mLastTouchY;
                mLastTouchY = ev.getRawY();
                if (mPosition == 1) {//上面
                    if (dY > 0) {
                        mPaddingTop += damp(mPaddingTop, dY);
                    } else {
                        mPaddingTop += dY;
                    }
                    if (mPaddingTop < 0) {
                        mPaddingTop = 0;
                    }
                    resetPadding();
                } else if (mPosition == 2) { //底部
                    if (dY < 0) {
                        mPaddingBottom += damp(mPaddingBottom, -dY);
                    } else {
                        mPaddingBottom += -dY;
                    }
                    if (mPaddingBottom < 0) {
                        mPaddingBottom = 0;
                    }
                    resetPadding();
                } else if (mPosition == 3) { //短布局
                    mPaddingTop += damp(mPaddingTop, dY);
                    resetPadding();
                }
                mIsDown = true;
                break;
            default:
                mLastTouchY = -1;
                mLastScrollY = getScrollY();
                break;
        }

        if (mPaddingTop > 0) {
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        if (xScrollListener != null) {
            xScrollListener.onPossition(getScrollY());
        }
        // mDy is the offset change between the two previous calls, read before this call's offset
        // is stored.
        mDy = mLastScrollY - mLastLastScrollY;
        mLastLastScrollY = mLastScrollY;
        mLastScrollY = getScrollY();
        if (resetPosition()) {
            // At the top while moving up, the speed is multiplied by 1.8 and capped at MAX_BACK to
            // give a bounce height; for example, mDy of -50 becomes -90, and the back scroller
            // runs the padding from 0 to 90.
            if (mDy < 0 && mPosition == 1) {
                mDy = (int) (mDy * 1.8);
                if (mDy < -MAX_BACK) {
                    mDy = -MAX_BACK;
                }
                mBackScroller.startScroll(0, 0, 0, -mDy, SCROLL_DURATION);
            } else if (mDy > 0 && mPaddingBottom == 0 && !mIsDown) {
                mDy = (int) (mDy * 1.8);
                if (mDy > MAX_BACK) {
                    mDy = MAX_BACK;
                }
                mBackScroller.startScroll(0, 0, 0, mDy, SCROLL_DURATION);
            }
        }
        // The bounce takes priority over the release animation; neither is applied while touching,
        // and a short child gets no bounce.
        if (mBackScroller.computeScrollOffset() && !mIsDown && mPosition != 3) {
            if (mPosition == 1) {
                mPaddingTop = mBackScroller.getCurrY();
            } else if (mPosition == 2) {
                mPaddingBottom = mBackScroller.getCurrY();
                resetPadding();
                // Scrolling to the range plus the padding keeps the end of the content pinned to
                // the visible bottom as the padding changes.
                scrollTo(0, mLength + (int) mPaddingBottom);
                invalidate();
                super.computeScroll();
                return;
            }
            resetPadding();
        } else if (mScroller.computeScrollOffset()) {
            if (!mIsDown) {
                if (mPosition == 1 || mPosition == 3) {
                    mPaddingTop = mScroller.getCurrY();
                } else if (mPosition == 2) {
                    mPaddingBottom = mScroller.getCurrY();
                    resetPadding();
                    scrollTo(0, mLength + (int) mPaddingBottom);
                    invalidate();
                    super.computeScroll();
                    return;
                }
            }
            resetPadding();
        }
        // invalidate keeps computeScroll running on every frame, so the listener and the speed
        // tracking run continuously.
        invalidate();
        super.computeScroll();
    }

    private void resetPadding() {
        mChildView.setPadding(0, (int) mPaddingTop, 0, (int) mPaddingBottom);
    }

    /**
     * Caches the first child and the scroll range on first use, then classifies the scroll offset;
     * it returns false only between the edges, where it also clears the bottom padding.
     */
    private boolean resetPosition() {
        if (mChildView == null) {
            mChildView = getChildAt(0);
            mLength = mChildView.getMeasuredHeight() - getHeight();
        }
        if (mLength <= 0) {
            mPosition = 3;
        } else if (getScrollY() == 0) {
            mPosition = 1;
        } else if (getScrollY() < mLength) {
            mPaddingBottom = 0;
            mPosition = 0;
            return false;
        } else {
            mPosition = 2;
        }
        return true;
    }


    public void setDampRatio(int dampRatio) {
        this.mDampRatio = dampRatio;
    }

    @Override
    public void fling(int velocityY) {
        // Fling speed is divided by 1.2; for example, 6000 px/s becomes 5000.
        super.fling((int) (velocityY / 1.2));
    }

    /**
     * Scales the finger delta by how much stretch is left: with MAX_DRAW 1000, padding 500, dY 20
     * and ratio 2 it returns 500/1000*20/2 = 5; once the padding's size reaches MAX_DRAW it
     * returns 0, so the stretch stops growing.
     */
    private float damp(float padding, float dY) {
        float d;
        if (padding >= 0) {
            d = MAX_DRAW - padding;
        } else {
            d = MAX_DRAW + padding;
        }
        if (d < 0) {
            return 0;
        }
        return (d / MAX_DRAW * dY) / mDampRatio;
    }

    public void setXScrollListener(XScrollListener xScrollListener) {
        this.xScrollListener = xScrollListener;
    }

    public interface XScrollListener {
        void onPossition(int p);
    }

}
