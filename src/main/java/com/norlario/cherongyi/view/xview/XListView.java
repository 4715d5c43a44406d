/*
 * Extends ListView with elastic edges. Dragging past the top or bottom grows the padding of an
 * empty header or footer, damped by distance. On release, mScroller animates that padding back to
 * zero. computeScroll also turns edge fling motion into a short bounce through mBackScroller.
 * onScroll, registered as the list's own scroll listener, sets mPosition, which steers all touch
 * and frame handling. It also calls loadMore once until stopLoadMore is called.
 */
package com.norlario.cherongyi.view.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.norlario.cherongyi.util.DensityUtil;

/**
 * ListView
 * 
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 当前滑动构位置
	private float mTop = 0;
	/**
	 * Footer stretch in pixels, applied as mEndView's top padding; updateEnd clamps it at 0.
	 */
	private float mEnd = 0;

	// load more observer.
	private LoadMoreListener loadMoreListener;

	// is loading more
	private boolean isLoadMore;

	// touch event we cared about.
	private float mLastY = -1; // save event y
	/**
	 * True from down or move until up or cancel; computeScroll leaves the offsets alone while it
	 * is set.
	 */
	private boolean mIsDown;

	// scrolling speed radio
	private float mDampRatio = 2.0f;

	// scroller
	private Scroller mScroller;

	// the scroller used for the bounce back at the top or the end.
	private XScroller mBackScroller;

	/**
	 * Set by onScroll: 0 middle, 1 first item visible, 2 last row reached, 3 every item visible.
	 */
	private int mPosition;
	private View firstView;

	private View lastView;

	// last to view position
	private int mLastScrollTop;
	/**
	 * Baselines compared each frame in computeScroll to measure how far the edge children moved.
	 */
	private int mLastScrollEnd;

	// xview的头部
	private LinearLayout mTopView;
	// xview的尾部
	private LinearLayout mEndView;

	// 最大滑动长度
	private int MAX_DRAW = 700;
	// 最大回滚
	private int MAX_BACK = 150;

	// 滚动速度
	private final int SCROLL_DURATION = 300; // scroll back duration
	private final int BACK_DURATION = 400; // scroll back duration

	// ListView的item变化的监听器
	private OnItemPositionChangeListener itemPositionChangeListener;

	// ScrollListener中的上次的FirstVisibleItem
	private int lastFirstVisibleItem;

	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The results of DensityUtil.dp_px for 400 and 80 replace the field defaults.
		MAX_DRAW = DensityUtil.dp_px(context, 400);
		MAX_BACK = DensityUtil.dp_px(context, 80);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mBackScroller = new XScroller(new BackInterpolator());
		// Registers this view, so onScroll keeps mPosition and the edge children current.
		super.setOnScrollListener(this);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		// init head view
		mTopView = new LinearLayout(context);
		// Empty header whose top padding is the pull distance; addHeader keeps it as the last
		// header.
		addHeaderView(mTopView);
		// init foot view
		mEndView = new LinearLayout(context);
		addFooterView(mEndView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Low friction while touching; resetTop and the bounce branch of computeScroll raise it to
		// 1.0 to stop the list's own fling.
		setFriction(0.015f);
		// -1 means no reference point yet, so the first event yields a zero delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsDown = true; // 是否按下
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			mIsDown = true; // 是否按下
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// top的移动
			if (mPosition == 1 && (mTop != 0 || deltaY > 0)) {
				if (deltaY > 0) {
					mTop += damp(mTop, deltaY);
				} else {
					mTop += deltaY;
				}
				updateTop();
			}
			// end的移动
			else if (mPosition == 2 && (mEnd != 0 || deltaY < 0)) {
				if (deltaY < 0) {
					mEnd += damp(mEnd, -deltaY);
				} else {
					mEnd += -deltaY;
				}
				updateEnd();
			}
			// 同时移动
			else if (mPosition == 3) {
				if (mTop > 0) {
					if (deltaY > 0) {
						mTop += damp(mTop, deltaY);
					} else {
						mTop += deltaY;
					}
				} else {
					if (deltaY > 0) {
						mTop += deltaY;
					} else {
						mTop -= damp(mTop, -deltaY);
					}
				}
				updateTop();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			mIsDown = false;
			// Records the edges at release so the next computeScroll measures motion from here.
			mLastScrollTop = getScrollTop();
			mLastScrollEnd = getScrollEnd();
			if (mPosition == 1 || mPosition == 3) {
				resetTop();
			} else if (mPosition == 2) {
				resetEnd();
			}
			break;
		default:
			mLastY = -1; // reset
			mLastScrollTop = getScrollTop();
			mLastScrollEnd = getScrollEnd();
			break;

		}
		// Always forwarded, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Edge movement since the last frame, scaled by 1.8. Example: the first child moved 10 px
		// down, so downTop is 18, plus 2 is 20, capped at MAX_BACK, and becomes the bounce
		// distance.
		int downTop = (int) ((getScrollTop() - mLastScrollTop) * 1.8);
		int downEnd = (int) ((getScrollEnd() - mLastScrollEnd) * 1.8);
		if (mPosition == 1 && downTop > 0) {
			downTop += 2;
			if (downTop > MAX_BACK)
				downTop = MAX_BACK;
			setFriction(1.0f);
			mBackScroller.startScroll(0, 0, 0, downTop, BACK_DURATION);
		} else if (mPosition == 2 && downEnd < 0) {
			if (downEnd < -MAX_BACK)
				downEnd = -MAX_BACK;
			mBackScroller.startScroll(0, 0, 0, -downEnd, BACK_DURATION);
		}
		// Baselines advance every frame, so only per-frame motion triggers a bounce.
		mLastScrollTop = getScrollTop();
		mLastScrollEnd = getScrollEnd();
		// A running bounce wins over the release reset; neither applies while touching, and the
		// bounce is skipped in mode 3.
		if (mBackScroller.computeScrollOffset() && !mIsDown && mPosition != 3) {
			if (mPosition == 1) {
				mTop = mBackScroller.getCurrY();
				updateTop();
			} else if (mPosition == 2) {
				mEnd = mBackScroller.getCurrY();
				updateEnd();
			}
		} else if (mScroller.computeScrollOffset() && !mIsDown) {
			if (mPosition == 1 || mPosition == 3) {
				mTop = mScroller.getCurrY();
				updateTop();
			} else if (mPosition == 2) {
				mEnd = mScroller.getCurrY();
				updateEnd();
			}
		}
		super.computeScroll();
	}

	/**
	 * 更新头部移动视觉效果
	 */
	private void updateTop() {
		// 同时移动, 先移动头部
		if (mPosition == 3) {
			// Positive mTop pads the header; negative mTop gives the list a negative top padding,
			// pulling content up. Each branch zeroes the other padding.
			if (mTop > 0) {
				mTopView.setPadding(0, (int) mTop, 0, 0);
				setPadding(0, 0, 0, 0);
			} else {
				setPadding(0, (int) mTop, 0, 0);
				mTopView.setPadding(0, 0, 0, 0);
			}
			// Pinning row 0 makes the padding change read as a stretch instead of a scroll.
			setSelection(0);
		} else {
			if (mTop < 0) {
				mTop = 0;
			}
			mTopView.setPadding(0, (int) mTop, 0, 0);
			setSelection(0);
		}
	}

	/**
	 * 复位顶部滚动
	 */
	private void resetTop() {
		setFriction(1.0f);
		// Animates y from mTop to 0; computeScroll copies getCurrY back into mTop each frame.
		mScroller.startScroll(0, (int) mTop, 0, (int) -mTop, SCROLL_DURATION);
	}

	/**
	 * 更新尾部移动视觉效果
	 */
	private void updateEnd() {
		if (mEnd < 0) {
			mEnd = 0;
		}
		mEndView.setPadding(0, (int) mEnd, 0, 0);
		// Pins the last row so the footer padding grows below it.
		setSelection(mTotalItemCount - 1);
	}

	/**
	 * 复位底部滚动
	 */
	private void resetEnd() {
		mScroller.startScroll(0, (int) mEnd, 0, (int) -mEnd, SCROLL_DURATION);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * （非 Javadoc）
	 * 
	 * @param firstVisibleItem 第一个可视项
	 * @param visibleItemCount 可视项数
	 * @param totalItemCount 总视项数
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// First and last children are kept for getScrollTop and getScrollEnd.
		firstView = view.getChildAt(0);
		lastView = view.getChildAt(visibleItemCount - 1);
		if (itemPositionChangeListener != null && lastFirstVisibleItem != firstVisibleItem) {
			itemPositionChangeListener.OnItemChange(firstVisibleItem);
		}
		lastFirstVisibleItem = firstVisibleItem;
		mTotalItemCount = totalItemCount;
		// 可视项和总视项相同（就是没有加载条目的时候）
		if (visibleItemCount == totalItemCount) {
			mPosition = 3;
			if (loadMoreListener != null && !isLoadMore) {
				loadMoreListener.loadMore();
				isLoadMore = true;
			}
			return;
		}
		// 在同时移动的时候，头部在移动，底部为0，故不能更改移动状态
		if (mPosition == 3 && mTop > 0)
			return;
		// 在touch非按下状态时
		if (firstVisibleItem == 0) {
			mPosition = 1;
		} else if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
			mPosition = 2;
			// isLoadMore blocks repeat calls until stopLoadMore clears it.
			if (loadMoreListener != null && !isLoadMore) {
				loadMoreListener.loadMore();
				isLoadMore = true;
			}
		} else {
			mPosition = 0;
		}
	}

	/**
	 * 获取头部top值
	 * 
	 * @return top值
	 */
	private int getScrollTop() {
		// Without a child, returns the last baseline, so the measured movement is 0.
		if (firstView != null)
			return firstView.getTop();
		return mLastScrollTop;
	}

	/**
	 * 获取底部指示位置
	 * 
	 * @return 底部位置
	 */
	private int getScrollEnd() {
		if (lastView != null)
			return lastView.getBottom();
		return mLastScrollEnd;
	}

	/**
	 * 缓冲阻力设置
	 * 
	 * @param offset 偏移量
	 * @param delta 改变量
	 * @return 阻尼后的改变量
	 */
	private float damp(float offset, float delta) {
		float providedValue;
		if (offset >= 0)
			providedValue = MAX_DRAW - offset;
		else
			providedValue = MAX_DRAW + offset;
		if (providedValue < 0)
			return 0;
		// Scales delta by the room left before MAX_DRAW, halved by mDampRatio. Example: MAX_DRAW
		// 800, offset 200, delta 10 gives 600/800*10/2 = 3.75. Once offset reaches MAX_DRAW,
		// nothing is added.
		return providedValue / MAX_DRAW * delta / mDampRatio;
	}

	/**
	 * 添加头部
	 * 
	 * @param v 被添加的头部
	 */
	public void addHeader(View v) {
		// mTopView is removed and re-added after v, so the stretch padding stays directly above
		// the list items.
		removeHeaderView(mTopView);
		super.addHeaderView(v);
		addHeaderView(mTopView);
	}

	/**
	 * 添加尾部
	 * 
	 * @param v 被添加的View
	 */
	public void addFooter(View v) {
		// mEndView is re-added after v, so it stays the last footer.
		removeFooterView(mEndView);
		super.addFooterView(v);
		addFooterView(mEndView);
	}

	/**
	 * 停止加载状态
	 */
	public void stopLoadMore() {
		isLoadMore = false;
	}

	/**
	 * 设置加载更多监听事件
	 * 
	 * @param loadMoreListener 事件监听
	 */
	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 设置列表项改变事件监听
	 * 
	 * @param itemPositionChangeListener 监听事件
	 */
	public void setOnItemPositionChangeListener(OnItemPositionChangeListener itemPositionChangeListener) {
		this.itemPositionChangeListener = itemPositionChangeListener;
	}

	/**
	 * 加载更多时触发
	 * 
	 */
	public interface LoadMoreListener {

		void loadMore();
	}

	/**
	 * 列表项改变时触发
	 * 
	 */
	public interface OnItemPositionChangeListener {
		/**
		 * 列表项改变触发
		 * 
		 * @param firstVisibleItem 第一个可视项
		 */
		void OnItemChange(int firstVisibleItem);
	}
}
