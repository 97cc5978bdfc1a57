package com.torverio.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.torverio.app.domain.ImageTag;
import com.torverio.app.utils.AccelSenor;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over a picture that draws one tag icon per ImageTag, centred at
 * (x * width, y * height) moved by the picture's zoom matrix, and turned by the sensor heading
 * so the icons swing as the phone tilts or the pager is dragged. A tap on an icon goes to the
 * OnImageTagClickListener; touches elsewhere fall through to the picture below.
 */
public class TagView extends View {
	/** Redraw period while shown, the same 50 ms as AccelSenor's heading updates. */
	private static final int SWING_PERIOD = 50;
	/** A heading change below half a degree is not worth a redraw. */
	private static final float MIN_SWING = 0.5f;

	private AccelSenor accelSenor;
	private Bitmap tagBitmap;
	private List<ImageTag> tags = new ArrayList<ImageTag>();
	private OnImageTagClickListener tagClickListener;
	private final Matrix imageMatrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private ImageTag downTag;
	private float drawnHeading;

	private final Runnable swingTask = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(accelSenor.getHeading() - drawnHeading) > MIN_SWING) {
				invalidate();
			}
			postDelayed(this, SWING_PERIOD);
		}
	};

	public TagView(Context context, AccelSenor accelSenor, Bitmap tagBitmap) {
		super(context);
		this.accelSenor = accelSenor;
		this.tagBitmap = tagBitmap;
	}

	public void setTagViewClickListener(OnImageTagClickListener listener) {
		tagClickListener = listener;
	}

	public void setView(List<ImageTag> list) {
		tags = list == null ? new ArrayList<ImageTag>() : list;
		invalidate();
	}

	/**
	 * The zoom and pan of the picture below, in this view's coordinates.
	 */
	public void setImageMatrix(Matrix matrix) {
		imageMatrix.set(matrix);
		invalidate();
	}

	private float[] getTagPoint(ImageTag tag) {
		float[] point = new float[] { tag.getX() * getWidth(), tag.getY() * getHeight() };
		imageMatrix.mapPoints(point);
		return point;
	}

	/**
	 * The topmost tag whose icon covers (x, y), or null.
	 */
	private ImageTag findTag(float x, float y) {
		if (tagBitmap == null) {
			return null;
		}
		float radius = Math.max(tagBitmap.getWidth(), tagBitmap.getHeight()) / 2f;
		for (int i = tags.size() - 1; i >= 0; i--) {
			float[] point = getTagPoint(tags.get(i));
			float dx = x - point[0];
			float dy = y - point[1];
			if (dx * dx + dy * dy <= radius * radius) {
				return tags.get(i);
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawnHeading = accelSenor.getHeading();
		if (tagBitmap == null) {
			return;
		}
		for (ImageTag tag : tags) {
			float[] point = getTagPoint(tag);
			canvas.save();
			canvas.rotate(drawnHeading, point[0], point[1]);
			canvas.drawBitmap(tagBitmap, point[0] - tagBitmap.getWidth() / 2f,
					point[1] - tagBitmap.getHeight() / 2f, paint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downTag = findTag(event.getX(), event.getY());
			return downTag != null;
		case MotionEvent.ACTION_UP:
			ImageTag tag = downTag;
			downTag = null;
			if (tag != null && tag == findTag(event.getX(), event.getY())
					&& tagClickListener != null) {
				tagClickListener.onImageTagViewClick(tag);
			}
			return tag != null;
		case MotionEvent.ACTION_CANCEL:
			downTag = null;
			return false;
		default:
			return downTag != null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(swingTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(swingTask);
		super.onDetachedFromWindow();
	}
}
