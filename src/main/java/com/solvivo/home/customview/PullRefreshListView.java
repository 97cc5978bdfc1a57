/*
 * Turns a ListView into a pull-to-refresh list: a header row is added above the items and kept
 * hidden by a negative top padding equal to its height. Touch handling moves that padding as the
 * finger drags down while the first visible position is 0, switching between pull and release
 * states. On lift it either collapses the header or enters the refreshing state and calls the
 * registered listener. onScroll keeps the first visible position current for that check, and the
 * caller must call hideHeaderView when loading ends, since nothing else leaves the refreshing
 * state.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevel.R;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private View headerView;
	private int headerViewHeight;					//headerView的高度
	private int downY;								//被按下的高度
	
	private final int DOWN_PULL = 0;				//下拉刷新
	private final int RELEASE_REFRESH = 1;			//松开刷新
	private final int REFRESHING = 2;				//正在刷新
	/**
	 * Goes from DOWN_PULL to RELEASE_REFRESH and back while dragging, and to REFRESHING on lift;
	 * it returns to DOWN_PULL only through hideHeaderView.
	 */
	private int currentState = DOWN_PULL;			//当前刷新的状态
	
	private TextView tv_header;					//文字
	private ProgressBar pb_bar;					//进度条
	
	private int firstVisibleItemPosition;			//第一个可见条目的索引
	
	private OnRefreshListener mOnRefreshListener;
	
	private int paddingTop;
	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();				//添加头布局
		setOnScrollListener(this);		//注册ScrollListener监听器
	}
	
	private void initHeaderView () {
		headerView = View.inflate(getContext(), R.layout.pullrefresh_listview_header_layout, null);
		tv_header = (TextView) headerView.findViewById(R.id.tv_header);
		pb_bar = (ProgressBar) headerView.findViewById(R.id.pb_bar);
		
		pb_bar.setVisibility(View.INVISIBLE);			//将滚动条隐藏
		// A zero spec means unspecified, so the header reports its natural height before any
		// layout pass has run.
		headerView.measure(0, 0);						//重新测量宽高
		headerViewHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView);						//添加headerView
		headerView.setPadding(0, -headerViewHeight, 0, 0);		//主动收起headerView
	}
	
	/**
	 * 手指按下移动 中 离开
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(currentState == REFRESHING){
				return super.onTouchEvent(ev);
			}
			int moveY = (int) ev.getY();
			int residueHeight = downY - moveY;
			// Half the downward drag is added to the hidden offset: with a 100 px header, a 260 px
			// drag gives -100 + 130 = 30, past 0, so the state becomes release; a 150 px drag
			// gives -25 and stays in pull.
			paddingTop = -headerViewHeight - residueHeight/2;
			
			// Acts only at the top of the list and only while the finger is below its down point;
			// returning true consumes the move so the list does not scroll under the header.
			if(firstVisibleItemPosition==0 && paddingTop>-headerViewHeight){
				if(paddingTop>0 && currentState==DOWN_PULL){
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				}else if(paddingTop<0 && currentState==RELEASE_REFRESH){
					currentState = DOWN_PULL;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift before the release threshold snaps the header back out of view; a lift while
			// already refreshing changes nothing.
			if(currentState==DOWN_PULL){
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}else if(currentState==RELEASE_REFRESH){
				currentState = REFRESHING;
				refreshHeaderView();
				headerView.setPadding(0, 0, 0, 0);
				//通知外面注册的监听器，让它加载数据
				if(mOnRefreshListener!=null){
					mOnRefreshListener.onPullRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	//注册事件监听器
	public void setOnRefreshListener(OnRefreshListener onRefreshListener){
		mOnRefreshListener = onRefreshListener;
	}
	
	private void refreshHeaderView(){
		if(currentState ==DOWN_PULL){
			tv_header.setText("下拉刷新");
		}else if(currentState == RELEASE_REFRESH){
			tv_header.setText("松开刷新");
		}else if(currentState==REFRESHING){
			//progressbar显示
			tv_header.setText("正在加载数据");
			pb_bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 控制headerView的隐藏
	 */
	public void hideHeaderView(){
		currentState = DOWN_PULL;
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		pb_bar.setVisibility(View.INVISIBLE);
		tv_header.setText("下拉刷新");
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * 滚动监听器，获取第一个可见条目的索引，用于判断是否可以下拉刷新
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header counts as a row, so 0 means the header itself is the first visible row.
		firstVisibleItemPosition = firstVisibleItem;
	}
	
	public interface OnRefreshListener{
		//当下拉刷新的时候
		public void onPullRefresh();
	}
}
