/*
 * Grows a header row in step with a downward drag while the list is at its top, and turns a
 * release past the header's natural height into one refresh; a tap on the footer does the same for
 * loading more. onTouchEvent tracks the finger and sizes the header through setHeaderHeight, which
 * also picks the arrow, spinner and hint for the current state. mPullRefreshing and mPullLoading
 * are raised here and lowered only when the owner calls stopRefresh or stopLoadMore (or disables
 * loading), so each listener callback fires at most once until then.
 */
package com.sollaza.airclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollaza.airclass.R;

/**
 * 下拉刷新、点击底部加载更多的 ListView。刷新头是列表的第一个 header 行：拉下超过其高度后松开即调用
 * onRefresh；setPullLoadEnable(true) 后显示底部，点击它调用 onLoadMore。
 */
public class XListView extends ListView {
	/** 手指移动距离与刷新头增高的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Raw screen Y of the previous touch event; -1 means no gesture is being tracked, so the next
	 * move starts with a delta of 0.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Natural height of the header content, read from its layout; the header counts as ready to
	 * refresh only when opened beyond it.
	 */
	private int mHeaderViewHeight;
	/**
	 * True from the release that starts a refresh until stopRefresh; while it is true, drags no
	 * longer resize the header.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	/**
	 * Guards startLoadMore, so a second tap during a load does nothing.
	 */
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		View headerContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// Taken from the layout's own height value, so the header content needs a fixed pixel
		// height in its layout.
		mHeaderViewHeight = headerContent.getLayoutParams().height;
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Gives the header list-row params with height 0, so it starts closed and the cast in
		// setHeaderHeight holds.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so taps on the header row are not item clicks.
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling also clears a load in progress, so enabling again allows a new tap at
			// once.
			mPullLoading = false;
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// Back to the idle footer: spinner hidden, hint shown.
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0, so an upward drag can close the header but never give it a negative
		// height.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		// Example: with a content height of 60, a header at 61 or more shows the ready hint and at
		// 60 or less the normal hint; while refreshing, the loading hint wins.
		boolean ready = lp.height > mHeaderViewHeight;
		mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHintView.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down before it only sets the baseline, giving a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list and outside a refresh; the header opens on downward
			// moves and, once open, follows upward moves too. Example: a 90-pixel drag down adds
			// 90 / 1.8 = 50 pixels.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
			}
			break;
		// Up, cancel and every other action end the gesture.
		default:
			mLastY = -1;
			// Released past the natural height: start one refresh and hold the header at exactly
			// that height while it runs; a shorter pull springs shut.
			if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderViewHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// The list still scrolls on every event, whatever the header did.
		return super.onTouchEvent(ev);
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
