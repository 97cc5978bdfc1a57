/*
 * Hosts a full-size main panel and a side menu panel stacked at the same origin, and slides the
 * menu in and out by scrolling the content of the menu container. The constructor creates both
 * containers, addMainView and addSlideView fill them, and addSlideView parks the menu one menu
 * width to the left, off screen. dispatchTouchEvent classifies each gesture and sets the shared
 * flags toVisible, isAllowScroll and slidSate. onInterceptTouchEvent uses those flags to take edge
 * flings or drags on an open menu, and onTouchEvent drags the menu and then snaps it. Snapping
 * runs through the Scroller, which computeScroll applies frame by frame to child index 1.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.solvivo.home.utils.MemoryCache;

public class SlideFrameLayout extends ViewGroup {

	private OnMenuSlidingListener slideListener;

	/**
	 * Set as soon as an open or close animation starts, so it holds the target state rather than
	 * the current position.
	 */
	public boolean leftPanelIsVisible = false;

	static final int TOUCH_BOUND_WIDTH = 40;

	static int ANIM_DURATION_TIME = 300;

	static int MAX_FLINGVELOCITY_VALUE = 3000;

	/**
	 * Menu width in density-independent units, converted to pixels in the constructor.
	 */
	private static int MENUWITH = 280;

	private boolean toVisible;

	LinearLayout slideLayout;

	LinearLayout mainLayout;

	VelocityTracker vTracker;

	Scroller mScroll;

	int mHandWidth;

	int screenWidth;

	float downX;

	float oX;

	float oY;

	int slideLayoutWidth = 0;

	float velocity;

	private boolean enable = true;

	boolean isAllowScroll = false;
	boolean isStart = true;

	boolean flag = false;

	/**
	 * Gesture direction lock: 0 is undecided, 1 is a horizontal drag that has been accepted, and 2
	 * means vertical movement came first, after which only a fast fling can still unlock dragging.
	 */
	int slidSate = 0;

	public SlideFrameLayout(Context context) {
		super(context);
		mScroll = new Scroller(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		int menuwidth = 0;
		try {
			// Multiplying before dividing keeps the fraction: 240 dpi gives 280 * 240 / 160 = 420
			// px and 480 dpi gives 840 px.
			menuwidth = metrics.densityDpi * MENUWITH / 160;
		} catch (Exception e) {
		}
		// A density too low to give 50 px falls back to two thirds of the screen width; for
		// example, a 1080 px screen gives 1080 / 3 * 2 = 720.
		if (menuwidth < 50) {
			menuwidth = screenWidth / 3 * 2;
		}
		slideLayoutWidth = menuwidth;
		slideLayout = new LinearLayout(context);
		mainLayout = new LinearLayout(context);
		// The order matters: mainLayout becomes child 0 and slideLayout becomes child 1, which
		// every getChildAt(1) call relies on, and the menu is drawn above the main view.
		addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(slideLayout, new LayoutParams(slideLayoutWidth, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingListener(OnMenuSlidingListener listener) {
		this.slideListener = listener;
	}

	public void addSlideView(View child) {
		if (slideLayout.getChildCount() > 0) {
			slideLayout.removeAllViews();
		}
		slideLayout.addView(child, new LayoutParams(slideLayoutWidth, LayoutParams.MATCH_PARENT));
		// Scrolling the content by the full menu width shifts it off the left edge; scrollX 0
		// means fully shown, and negative values mean dragged past open.
		slideLayout.scrollTo(slideLayoutWidth, 0);
	}

	public void addMainView(View child) {
		if (mainLayout.getChildCount() > 0) {
			mainLayout.removeAllViews();
		}
		mainLayout.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!enable) {
			result = super.dispatchTouchEvent(ev);
		} else {
			obainVTracker(ev);
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// While a snap animation runs, returning false for the down event declines the
				// whole gesture.
				if (mScroll.isFinished()) {
					downX = ev.getX();
					oY = ev.getY();
					oX = downX;
					slidSate = 0;
					isStart = true;
					toVisible = true;
					isAllowScroll = false;
					// With the menu open, a tap to the right of it closes the menu and declines
					// the gesture. A touch on the menu clears toVisible, so lifting the finger
					// closes the menu instead of opening it, and the touch is passed on to the
					// menu's children.
					if (getChildAt(1).getScrollX() == 0 && ev.getX() > slideLayoutWidth) {
						hideSlideLayout();
						return result;
					} else if (getChildAt(1).getScrollX() == 0 && ev.getX() < slideLayoutWidth) {
						toVisible = false;
						return super.dispatchTouchEvent(ev);
					} else if (getChildAt(1).getScrollX() == 0 && ev.getX() < TOUCH_BOUND_WIDTH) {
						return result;
					}
				} else {
					return result;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Gives the velocity in pixels per second, because the units argument is 1000 ms.
				vTracker.computeCurrentVelocity(1000);
				velocity = Math.abs(vTracker.getXVelocity());
				if (MemoryCache.CurActivityIsOrientationLandscape) {
					return super.dispatchTouchEvent(ev);
				}

				// A horizontal speed above 3000 px/s unlocks dragging at once. Otherwise the first
				// axis to move more than 50 px from the down point decides: horizontal unlocks
				// dragging, and vertical sets state 2. oX and oY are never updated on move.
				if (isStart) {
					if (velocity > MAX_FLINGVELOCITY_VALUE) {
						isStart = false;
						isAllowScroll = true;
						break;
					}

					if (slidSate == 0) {
						if (Math.abs(ev.getX() - oX) > 50) {
							slidSate = 1;
							isStart = false;
							isAllowScroll = true;
							break;
						} else if (Math.abs(ev.getY() - oY) > 50) {
							slidSate = 2;
							break;
						}
					}
				} else {
					if (slidSate == 0) {
						if (Math.abs(ev.getX() - oX) > 50) {
							slidSate = 1;
							isStart = false;
							isAllowScroll = true;
							break;
						} else if (Math.abs(ev.getY() - oY) > 50) {
							slidSate = 2;
							break;
						}
					}
				}
				break;
			}
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (!enable) {
			result = super.onTouchEvent(event);
		} else {
			int action = event.getAction();
			int scrollX;
			float actualMoveX;
			float x = event.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (getChildAt(1).getScrollX() != 0 && downX < TOUCH_BOUND_WIDTH) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (MemoryCache.CurActivityIsOrientationLandscape) {
					return super.onTouchEvent(event);
				}

				if (isAllowScroll) {
					// downX is overwritten with each move's x below, so this is the step since the
					// previous event; moving the finger right lowers scrollX and pulls the menu
					// in.
					actualMoveX = x - downX;
					scrollX = getChildAt(1).getScrollX() - (int) actualMoveX;
					if (getChildAt(1).getScrollX() < 0) {
						getChildAt(1).scrollTo(scrollX, 0);
					} else {
						getChildAt(1).scrollTo(scrollX, 0);
					}
				}
				downX = x;
				break;
			case MotionEvent.ACTION_UP:
				releaseVTracker();
				if (toVisible) {

					// slideListener must be set before any gesture with toVisible true is lifted,
					// since it is called without a null check.
					slideListener.onSliding();

					int curScrollX = getChildAt(1).getScrollX();
					if (isAllowScroll) {
						// Snap rule, using a 420 px menu. Lifting beyond x 105 with scrollX 200,
						// which is below 105 * 3 = 315, animates by -200 to fully open. scrollX
						// 350 animates by 70 to closed. Lifting at x 105 or less always closes.
						if (x > slideLayoutWidth / 4) {
							if (curScrollX < 0) {
								mScroll.startScroll(curScrollX, 0, -curScrollX, 0, ANIM_DURATION_TIME);
								leftPanelIsVisible = true;
							} else if (curScrollX < slideLayoutWidth / 4 * 3) {
								mScroll.startScroll(curScrollX, 0, -curScrollX, 0, ANIM_DURATION_TIME);
								leftPanelIsVisible = true;
							} else {
								mScroll.startScroll(curScrollX, 0, slideLayoutWidth - curScrollX, 0, ANIM_DURATION_TIME);
								leftPanelIsVisible = false;
							}
							invalidate();
						} else {
							mScroll.startScroll(curScrollX, 0, slideLayoutWidth - curScrollX, 0, ANIM_DURATION_TIME);
							leftPanelIsVisible = false;
							invalidate();
						}
					}
				} else {
					// A drag that began on the open menu always snaps closed, provided dragging
					// was unlocked.
					int curScrollX = getChildAt(1).getScrollX();
					if (isAllowScroll) {
						mScroll.startScroll(curScrollX, 0, slideLayoutWidth - curScrollX, 0, ANIM_DURATION_TIME);
						leftPanelIsVisible = false;
						invalidate();
					}
				}
				break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (!enable) {
			result = super.onInterceptTouchEvent(ev);
		} else {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (MemoryCache.CurActivityIsOrientationLandscape) {
					return super.onInterceptTouchEvent(ev);
				}
				// From the 40 px left strip, the menu takes the gesture from its children only on
				// a fast fling. A drag started on the open menu is taken once dragging is
				// unlocked, so onTouchEvent can close it.
				if (downX < TOUCH_BOUND_WIDTH) {
					vTracker.computeCurrentVelocity(1000);
					velocity = Math.abs(vTracker.getXVelocity());
					if (velocity > MAX_FLINGVELOCITY_VALUE) {
						return result;
					} else {
						break;
					}
				} else if (downX < slideLayoutWidth && !toVisible && isAllowScroll) {
					return result;
				} else {
					break;
				}
			}
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (i == 0)
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			else
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// Each child is given the parent's own specs, so the width in slideLayout's
			// LayoutParams is not applied at this level.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void computeScroll() {
		// Runs on each redraw; while the Scroller is still moving, it applies the next offset to
		// the menu and requests another frame, which keeps the animation going.
		if (mScroll.computeScrollOffset()) {
			getChildAt(1).scrollTo(mScroll.getCurrX(), mScroll.getCurrY());
			postInvalidate();
		}
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getEnable(boolean enable) {
		return this.enable;
	}
	
	/**
	 * 根据当前情况，显示隐藏菜单
	 */
	public void sliding(){
		if(leftPanelIsVisible){
			hideSlideLayout();
		}else{
			showSlideLayout();
		}
	}

	/**
	 * 显示菜单
	 */
	public void showSlideLayout() {
		// Always animates from fully hidden to 0, whatever the current offset is.
		mScroll.startScroll(slideLayoutWidth, 0, -slideLayoutWidth, 0, ANIM_DURATION_TIME);
		leftPanelIsVisible = true;
		invalidate();
	}

	/**
	 * 隐藏菜单
	 */
	public void hideSlideLayout() {
		leftPanelIsVisible = false;
		// Closing starts from the current offset, so a menu that is partly dragged or
		// mid-animation still ends at slideLayoutWidth.
		int startX = getChildAt(1).getScrollX();
		int dx = slideLayoutWidth - startX;
		mScroll.startScroll(startX, 0, dx, 0, ANIM_DURATION_TIME);
		invalidate();
	}

	private void obainVTracker(MotionEvent event) {
		if (vTracker == null) {
			vTracker = VelocityTracker.obtain();
		}
		// The tracker is recycled only on ACTION_UP in onTouchEvent and is obtained again on the
		// next event.
		vTracker.addMovement(event);
	}

	private void releaseVTracker() {
		if (vTracker != null) {
			vTracker.clear();
			vTracker.recycle();
			vTracker = null;
		}
	}

	public interface OnMenuSlidingListener {

		public void onSliding();
	}

}
