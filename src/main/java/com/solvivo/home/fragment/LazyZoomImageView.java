package com.solvivo.home.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvivo.home.customview.ImageViewAttacher;
import com.torverio.app.view.TagView;

/**
 * The zoomable picture of LoadZoomImageView: pinch and double tap zoom through
 * ImageViewAttacher, a single tap goes to the OnViewSingleTapUpListerner, the ViewPager keeps
 * the horizontal drags it is not zoomed into, and the TagView over it follows the zoom.
 */
public class LazyZoomImageView extends ImageView implements
		ImageViewAttacher.OnMatrixChangedListener {
	private ImageViewAttacher mAttacher;
	private TagView mTagView;

	public LazyZoomImageView(Context context) {
		super(context);
		mAttacher = new ImageViewAttacher(this, this);
	}

	public void setOnViewSingleTapUpListerner(
			ImageViewAttacher.OnViewSingleTapUpListerner listener) {
		mAttacher.setOnViewSingleTapUpListerner(listener);
	}

	public void setTagView(TagView tagView) {
		mTagView = tagView;
		mTagView.setImageMatrix(mAttacher.getMatrix());
	}

	@Override
	public void onMatrixChanged(Matrix matrix) {
		if (mTagView != null) {
			mTagView.setImageMatrix(matrix);
		}
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// a new picture starts unzoomed; null while ImageView's constructor runs
		if (mAttacher != null) {
			mAttacher.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mAttacher.onTouchEvent(event);
		// keeps the long click of LoadZoomImageView working
		return super.onTouchEvent(event) || handled;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return mAttacher.canScrollHorizontally(direction);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(mAttacher.getMatrix());
		super.onDraw(canvas);
		canvas.restore();
	}
}
