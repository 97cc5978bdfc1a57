package com.solvivo.home.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List with pull-down refresh and load more. It adds one header of its own (always position 0,
 * so callers subtract 1 from click positions) and one footer. Pulling the header fully out and
 * letting go calls onRefresh until stopRefresh(); pulling the footer up past
 * PULL_LOAD_MORE_DELTA or tapping it calls onLoadMore until stopLoadMore(). Load more is on
 * until setPullLoadEnable(false).
 */
public class XListView extends ListView {
	/** The header and footer move at 1/1.8 of the finger. */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** full height of the header; how much of it shows is its top padding + this */
	private int mHeaderHeight;
	private int mHeaderVisible = 0;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private int mFooterPull = 0;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	/** The current gesture pulled the header or footer, so its lift is not a tap on a row. */
	private boolean mPulled = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderVisible(0);
		addHeaderView(mHeaderView);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
		setPullLoadEnable(true);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisible(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			updateFooterState();
		} else {
			setFooterPull(0);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText("最后更新: "
					+ new SimpleDateFormat("HH:mm").format(new Date()));
		}
		setHeaderVisible(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooterState();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderVisible(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		updateFooterState();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderVisible(int height) {
		mHeaderVisible = Math.max(0, height);
		mHeaderView.setPadding(0, mHeaderVisible - mHeaderHeight, 0, 0);
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			boolean release = mHeaderVisible >= mHeaderHeight;
			mHeaderArrow.setRotation(release ? 180 : 0);
			mHeaderHint.setText(release ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		updateFooterState();
	}

	private void updateFooterState() {
		mFooterProgressBar.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		if (mPullLoading) {
			mFooterHint.setText("正在加载...");
		} else {
			mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				// pulling the header down (or pushing it back up)
				setHeaderVisible(mHeaderVisible + (int) (deltaY / OFFSET_RADIO));
				mPulled = true;
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// pulling the footer up at the end of the list
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
				mPulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			boolean up = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
			if (mHeaderVisible > 0 && !mPullRefreshing) {
				if (up && mEnablePullRefresh && mHeaderVisible >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisible(0);
				}
			}
			if (mFooterPull > 0) {
				boolean load = up && mFooterPull > PULL_LOAD_MORE_DELTA;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			if (mPulled) {
				// the list saw no move: without this it would take the lift for a tap on a row
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Told when the user asks for a refresh or for more rows.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
