/*
 * Adds pull-to-refresh to a GridView through a header view hidden by negative top padding. While
 * the user pulls, the padding follows half the finger travel and the label switches between pull
 * and release prompts; letting go past the threshold enters REFRESHING, shows the whole header and
 * calls the listener. The header is not attached in this class, so the owner places getHeaderView,
 * keeps firstVisibleItemPosition current and calls hideHeaderView when loading ends.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevel.R;

/**
 * 扩展GridView （Grid布局下拉刷新）
 */
public class PullRefreshGridView extends GridView {

	private static final String TAG = "PullRefreshGridView";
	private final int DOWN_PULL = 0;//下拉
	private final int RELEASE_REFRESH = 1;//松开刷新
	private final int REFRESHING = 2;//正在刷新
	private int currentState = DOWN_PULL;
	private View headerView;//头部刷新视图
	private TextView tv_header;//头部文本视图
	private ProgressBar pb_bar;//头部进度视图
	private int downY;//按下时刻的坐标
	private int headerViewHeight;//头部刷新视图高度
	private OnRefreshListener mOnRefreshListener;
	private boolean isRecord = false;// 是否记录滑动时第一次按下时y的坐标	
	private int lastY;
	public int firstVisibleItemPosition;// 第一条显示在界面上item的位置
	private int paddingTop;

	public PullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
	}
	
	/**
	 * 初始化头部刷新视图
	 */
	private void initHeaderView() {
		headerView = View.inflate(getContext(), R.layout.pullrefresh_gridview_header_layout, null);
		tv_header = (TextView) headerView.findViewById(R.id.tv_header_grid);
		pb_bar = (ProgressBar) headerView.findViewById(R.id.pb_bar_grid);
		pb_bar.setVisibility(View.INVISIBLE);//初始化进度条隐藏
		// Two zero specs mean UNSPECIFIED, which yields the natural height used as the hidden
		// offset.
		headerView.measure(0, 0);//自动测量headerView的宽高
		headerViewHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerViewHeight, 0, 0);//隐藏headerView
	}
	
	/**
	 * 返回头部刷新视图
	 * @return headerView
	 */
	public View getHeaderView(){
		return headerView;
	}
	
	/**
	 * 重写触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();// 记录按下时的坐标
			break;
		case MotionEvent.ACTION_UP:
			if (currentState == DOWN_PULL) {// 下拉刷新：隐藏头部刷新试图
				headerView.setPadding(0, -headerViewHeight, 0, 0);//隐藏
			}else if (currentState == RELEASE_REFRESH) {// 松开刷新：展示头部刷新视图，状态同步
				currentState = REFRESHING;
				refreshHeaderView();
				headerView.setPadding(0, 0, 0, 0);// 完全显示headerView
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onPullRefresh();
				}
			}
			// Cleared so the next gesture records a new lastY.
			isRecord = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentState == REFRESHING) {// 正在刷新时按默认方式处理
				return super.onTouchEvent(ev);
			}
			// 当前移动到的y坐标(down - downY > 0向下滚动，down - downY < 0向上滚动)
			int down = (int) ev.getY();
			// Example: with a header 100 high, down at y 300 and now at 360, the result is -100 -
			// (-60)/2 = -70, above -100, so the finger moved down.
			int paddingTop = -headerViewHeight - (downY - down) / 2;//按下拉距离的一半计算的顶边距
			// 获取gridView第一个条目（在屏幕中看到的）
			View firstChild = getChildAt(0);
			if (firstChild == null) {
				return false;
			}
			// 第一个条目是否完全看见
			Rect rect = new Rect();
			firstChild.getHitRect(rect);// 将view相对父布局的上下左右位置封装到rect中
			int height = rect.bottom - rect.top;
			int hHided = Math.abs(rect.top);//第一个条目被隐藏的高度

			// 第一条item在顶部、完全可见且正在下拉时才处理头部视图
			if (firstVisibleItemPosition == 0 && paddingTop > -headerViewHeight && hHided == 0) {
				// lastY comes from the first move that passes the gate, not from ACTION_DOWN.
				if (!isRecord) {
					lastY = (int) ev.getY();
					isRecord = true;
				}
				// pullY > 0为下拉，pullY < 0：为上提
				int pullY = (int) ev.getY() - lastY;
	
				// Example: with a header of 100, a pull of 240 gives -100 + 120 = 20, past 0, so
				// the state becomes release-to-refresh.
				paddingTop = -headerViewHeight + pullY / 2;
				if (paddingTop > 0 && currentState == DOWN_PULL) {// 转变为：松开刷新
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {// 转变为：下拉刷新
					currentState = DOWN_PULL;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);// 设置headerView的顶边距
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据当前的状态刷新自定义头部刷新视图
	 */
	private void refreshHeaderView() {
		if (currentState == DOWN_PULL) {// 下拉
			tv_header.setText("下拉刷新");
		}else if (currentState == RELEASE_REFRESH) {// 松开
			tv_header.setText("松开刷新数据");
		}else if (currentState == REFRESHING) {// 正在刷新
			tv_header.setText("正在加载...");
			pb_bar.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnRefreshListener{
		public void onPullRefresh();
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener){
		this.mOnRefreshListener = onRefreshListener; 
	}
	
	/**
	 * 隐藏自定义的头部刷新视图
	 */
	public void hideHeaderView(){
		// The only exit from REFRESHING; until it runs, ACTION_MOVE goes straight to the GridView
		// and the header stays open.
		currentState = DOWN_PULL;
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		pb_bar.setVisibility(View.INVISIBLE);
		tv_header.setText("下拉刷新");
	}
}
