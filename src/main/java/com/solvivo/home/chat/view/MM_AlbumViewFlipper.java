/*
 * Shows a swipeable album of chat images while keeping at most five inflated pages. setValues
 * picks a window of list indices around the tapped image. showNext and showPrevious slide that
 * window by inflating a page at one end and removing one at the other. headerPosition and
 * footPosition hold the list indices of the first and last child, and currentPostion holds the
 * index on screen. onTouchEvent adds two-finger pinch zoom and, on release, snaps an oversized
 * image back vertically.
 */
package com.solvivo.home.chat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.List;

public class MM_AlbumViewFlipper extends ViewFlipper {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<Chat> mlist;
	private LinearLayout.LayoutParams lp;
	private View AlbumView, ll_chat_pic_album_item_pb;
	// ViewFlipper里面的View最多五个
	private static final int MAX_CHILD_COUNT = 5;
	/**
	 * With five pages this is 2, the number of neighbours kept on each side of the current image.
	 */
	private static final int HALF_MAX_CHILD_COUNT = MAX_CHILD_COUNT / 2;
	private MM_Album_ImageView iv_chat_pic_album_item;
	
	private MM_Album_ImageView mmai_view;
	private int headerPosition, footPosition;
	/** 这是集合中当前点击ImageView在网格中的位置 */
	private int currentPostion;

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	/**
	 * Position must be a valid index into list. For a list of 10, Position 1 gives header -1 and
	 * foot 3, shifted to 0 and 4, and child 1 is shown. Position 9 gives 7 and 11, shifted back to
	 * 5 and 9, and child 4 is shown.
	 */
	public void setValues(List<Chat> list, int Position) {
		mlist = list;
		// 大于5张时动态
		if (mlist.size() > MAX_CHILD_COUNT) {
			// 开始
			headerPosition = Position - HALF_MAX_CHILD_COUNT;
			// 结束
			footPosition = Position + HALF_MAX_CHILD_COUNT;
			// 处理超出下限的情况
			if (headerPosition < 0) {
				footPosition += Math.abs(headerPosition);
				headerPosition = 0;
			}
			// 处理超出上限的情况
			if (footPosition > mlist.size() - 1) {
				headerPosition -= (footPosition - mlist.size() + 1);
				footPosition = mlist.size() - 1;

			}

			// 开始添加View
			for (int i = 0; i < MAX_CHILD_COUNT; i++) {
				addSetImageView(headerPosition + i, i);
			}

		} else {
			for (int i = 0; i < mlist.size(); i++) {
				addSetImageView(headerPosition + i, i);
			}
		}
		setDisplayedChild(Position - headerPosition);
		currentPostion = Position;
	}

	private void addSetImageView(int listPosition, int index) {
		AlbumView = layoutInflater.inflate(R.layout.chat_pic_album_item, null);
		iv_chat_pic_album_item = (MM_Album_ImageView) AlbumView
				.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb = AlbumView
				.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(mlist.get(listPosition),
				ll_chat_pic_album_item_pb);
		addView(AlbumView, index, lp);
	}
	
	@Override
	public void showNext() {
		currentPostion++;
		if (mlist.size() > MAX_CHILD_COUNT) {
			// At the end of the list the window cannot move, so the flipper simply advances to its
			// next child.
			if (footPosition >= mlist.size() - 1) {
				footPosition = mlist.size() - 1;
			} else if (currentPostion > HALF_MAX_CHILD_COUNT) {
				// Sliding appends the image after the old footPosition and drops the first page;
				// the displayed index is kept, so after the shift that slot holds the next image.
				footPosition++;
				headerPosition++;
				addSetImageView(footPosition, getChildCount());
				removeViewAt(0);
				setDisplayedChild(getDisplayedChild());
				return;
			}
		} 
		super.showNext();
	}

	@Override
	public void showPrevious() {
		currentPostion--;
		if (mlist.size() > MAX_CHILD_COUNT) {
			// Mirrors showNext: at the start of the list only the displayed child moves; otherwise
			// one page is prepended and the last one is removed.
			if (headerPosition <= 0) {
				headerPosition = 0;
			} else if (currentPostion < mlist.size() - 1
					- HALF_MAX_CHILD_COUNT) {
				headerPosition--;
				footPosition--;
				addSetImageView(headerPosition, 0);
				removeViewAt(getChildCount() - 1);
				setDisplayedChild(getDisplayedChild());
				return;
			}
		}
		super.showPrevious();

	}

	float originalScale = 0.0f;
	float baseValue = 0.0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception while finding the current page's image, such as no child at that index, is
		// ignored, and mmai_view keeps its previous value.
		try {
			mmai_view = (MM_Album_ImageView) getChildAt(getDisplayedChild())
					.findViewById(R.id.iv_chat_pic_album_item);
		} catch (Exception e) {
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Resetting baseValue makes the next two-finger move take its finger distance as the
			// new reference; originalScale is the zoom at touch start.
			baseValue = 0;
			if(mmai_view==null)return true;
			originalScale = mmai_view.getScale();
			break;
		case MotionEvent.ACTION_UP:
			UtilsLog.e(TAG, "onTouchEvent~~~ACTION_UP"+mmai_view);
			if(mmai_view==null)return true;
			float imgWidth = mmai_view.getScale() * mmai_view
					.getImageWidth();
			float imgHeight = mmai_view.getScale() * mmai_view
					.getImageHeight();

			// Only an image wider or taller than the screen is corrected: a gap above moves it up
			// by top, and a gap below moves it down by the missing height.
			if ((int) imgWidth > UtilsVar.screenWidth
					|| (int) imgHeight > UtilsVar.screenHeight) {
				float[] values = new float[9];
				Matrix matrix = mmai_view.getImageMatrix();
				matrix.getValues(values);
				float top = values[Matrix.MTRANS_Y];
				float bottom = top + imgHeight;

				if (top > 0) {// 上移
					mmai_view.postTranslateDur(-top, 200);
				} 
				if (bottom < UtilsVar.screenHeight) {
					mmai_view.postTranslateDur(
							(UtilsVar.screenHeight - bottom), 200);
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return false;
		}
		// Fingers that start 100px apart and are now 150px apart give scale 1.5, so an image at
		// scale 2 is zoomed to 3. The focus point getX(1) + x equals the first finger's position.
		if (event.getPointerCount() == 2) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// 这是有两个手指触屏
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
				UtilsLog.e(TAG, "value=" + value);

				if (baseValue == 0) {
					baseValue = value;
				} else {
					float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间距离就是需要缩放的比例。
					mmai_view.zoomTo(originalScale * scale, event.getX(1)
							+ x, event.getY(1) + (y));
				}
			}
			return true;
		}
		return false;
	}

	private final String TAG = "MM_AlbumViewFlipper";

}
