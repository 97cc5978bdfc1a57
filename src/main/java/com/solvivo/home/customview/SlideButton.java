package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch drawn as a rounded track with a round knob: green track and knob on the right
 * when on, grey track and knob on the left when off. A tap toggles it; a drag ends on the side
 * where the finger is let go. The new state is set before OnChanged is called. setChecked only
 * sets the state and calls nobody.
 */
public class SlideButton extends View {
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 30;
	private static final int COLOR_ON = Color.rgb(0x4c, 0xb8, 0x48);
	private static final int COLOR_OFF = Color.rgb(0xbb, 0xbb, 0xbb);

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean isChecked = false;
	private OnChangedListener mListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private float downX;
	private boolean dragged;
	private int touchSlop;

	public SlideButton(Context context) {
		super(context);
		init();
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return isChecked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(
				resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
				resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		track.set(0, 0, w, h);
		paint.setColor(isChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		float radius = h / 2 - h / 10;
		float cx = isChecked ? w - h / 2 : h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean newState = dragged ? event.getX() > getWidth() / 2 : !isChecked;
			if (newState != isChecked) {
				isChecked = newState;
				invalidate();
				if (mListener != null) {
					mListener.OnChanged(isChecked);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
