/*
 * A ListView with pull-to-refresh and load-more. Finger moves in onTouchEvent grow a header
 * container by part of the drag distance. Releasing past the threshold starts a refresh, which
 * holds the header open until stopRefresh. The footer's hint text starts a load when tapped, or
 * when a user scroll reaches the last row, and stays busy until stopLoadMore or setPullLoadEnable.
 * The view registers itself as its own scroll listener and forwards every scroll event to the
 * listener the caller set. The footer is only attached by setAdapter.
 */
package com.ok619.ybg.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部下拉超过阈值松手触发onRefresh；点击底部“加载更多”或滑到底部触发onLoadMore。
 * 调用方在数据回来后调用stopRefresh/stopLoadMore，没有更多时setPullLoadEnable(false)。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Dividing the drag by 1.8 makes the header lag the finger: a 90 px drag opens it by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;//手指移动与头部拉开的比例

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * Lets onScroll tell user scrolls and flings apart from layout passes while idle, so
	 * auto-loading only happens during the former.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means no gesture is being tracked. A MOVE that arrives without a DOWN takes its own Y,
	 * giving a first dy of 0.
	 */
	private float mLastY = -1;

	/**
	 * The container starts at height 0, and setHeaderHeight changes only this height.
	 */
	private LinearLayout mHeaderContainer;//高度即头部露出的高度
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Set to 60 dp in init. A drag beyond it arms a refresh, and the header is held at this height
	 * while refreshing.
	 */
	private int mHeaderHeight;//刷新阈值/刷新时的高度
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mFooterReady = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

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
		// Calls super because the overridden setOnScrollListener only stores the caller's listener
		// and would never register this view.
		super.setOnScrollListener(this);
		mHeaderHeight = dp(60);

		// 头部：外层随内容包裹，内层容器的高度控制露出多少，内容贴底
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Height 0 means the header takes no room until it is pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		// The content has a fixed height and is aligned to the container's bottom, so a partly
		// opened header shows its lower part first.
		mHeaderContainer.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(20), dp(20));
		plp.rightMargin = dp(10);
		content.addView(mHeaderProgress, plp);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		content.addView(texts);
		mHeaderHint = newText(context, "下拉刷新");
		texts.addView(mHeaderHint);
		mHeaderTime = newText(context, "");
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		// Added as not selectable, so the header row cannot be clicked as an item.
		addHeaderView(header, null, false);

		// 底部：不可用时隐藏文字，外层高度随之为0
		mFooterView = new LinearLayout(context);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterHint = newText(context, "加载更多");
		mFooterHint.setGravity(Gravity.CENTER);
		// Hidden text leaves the footer with no height until setPullLoadEnable(true) shows it.
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
	}

	private TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	private int dp(float value) {
		// Rounds to the nearest pixel. At density 1.5, 60 dp gives 90.5, which becomes 90.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部要在setAdapter之前加上，只加一次
		if (!mFooterReady) {
			mFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not call super. This view stays the registered listener and passes each event on in
		// onScrollStateChanged and onScroll.
		mScrollListener = l;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Ends a running refresh without a listener call. The next line also collapses a
			// header that is only half pulled, which stopRefresh leaves open when no refresh is
			// running.
			stopRefresh();
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否允许加载更多(显示底部“加载更多”)
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any load in progress, so a later stopLoadMore for it does nothing.
		mPullLoading = false;
		mFooterHint.setText("加载更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// The guard makes extra calls harmless, and the time is only stamped when a refresh really
		// ends.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Only resets the footer text; the footer's visibility is left as setPullLoadEnable set
		// it.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("加载更多");
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/**
	 * 列表在最顶部(收起的头部高度为0，可能不在子View中，第一项完整露出即算)
	 */
	private boolean isAtTop() {
		// An empty list counts as top. So does position 0, where the header row itself is visible.
		// A collapsed header may be out of the child views, so the first data item with its top at
		// the padding also counts.
		int first = getFirstVisiblePosition();
		return getChildCount() == 0 || first == 0
				|| (first == getHeaderViewsCount() && getChildAt(0).getTop() >= getPaddingTop());
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamps upward drags that would make the height negative.
		height = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Skips the relayout when the height is unchanged.
		if (lp.height == height) {
			return;
		}
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		// Not touched while refreshing, so the refreshing text stays. With a 90 px threshold, a
		// height of 91 shows the release hint and 90 shows the pull hint.
		if (!mPullRefreshing) {
			mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startRefresh() {
		// Set before setHeaderHeight, so the refreshing text is not overwritten by the pull hint.
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks repeat calls from taps or from onScroll firing many times during one fling.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Uses raw screen Y, so dy is positive when moving down and is not affected by the
			// list's own scrolling.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly open, moves in either direction resize it, so pushing up
			// closes it. Opening a closed header needs a downward move at the top. During a
			// refresh the header is not resized.
			if (mEnablePullRefresh && !mPullRefreshing && (getHeaderHeight() > 0 || (dy > 0 && isAtTop()))) {
				// 在顶部继续下拉：拉开头部
				setHeaderHeight((int) (getHeaderHeight() + dy / PULL_RATIO));
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing) {
				// CANCEL always collapses the header. UP starts a refresh only when the height is
				// strictly above the threshold; a height equal to it collapses.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户把超出一屏的列表滑到底部(底部可见)时自动加载
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && !isAtTop()) {
			startLoadMore();
		}
		// The caller's listener sees every event after the load check.
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
