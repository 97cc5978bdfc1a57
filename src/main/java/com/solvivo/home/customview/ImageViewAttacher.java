package com.solvivo.home.customview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and gestures for an ImageView: pinch and double tap zoom (1x to MAX_SCALE), drag pans a
 * zoomed picture inside the view, a confirmed single tap goes to OnViewSingleTapUpListerner.
 * The zoom is kept as a matrix in view coordinates (getMatrix()); the view applies it when it
 * draws and is told of each change through OnMatrixChangedListener. The view passes its touch
 * events to onTouchEvent.
 */
public class ImageViewAttacher {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnViewSingleTapUpListerner {
		void onSingleTapUp();
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(Matrix matrix);
	}

	private ImageView imageView;
	private final Matrix zoomMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private OnViewSingleTapUpListerner singleTapListener;
	private OnMatrixChangedListener matrixChangedListener;

	public ImageViewAttacher(ImageView view, OnMatrixChangedListener listener) {
		imageView = view;
		matrixChangedListener = listener;
		gestureDetector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (singleTapListener != null) {
							singleTapListener.onSingleTapUp();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
						zoomTo(scale, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						if (getScale() > 1f && !scaleDetector.isInProgress()) {
							zoomMatrix.postTranslate(-distanceX, -distanceY);
							applyMatrix();
						}
						return true;
					}
				});
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setOnViewSingleTapUpListerner(OnViewSingleTapUpListerner listener) {
		singleTapListener = listener;
	}

	public Matrix getMatrix() {
		return zoomMatrix;
	}

	public float getScale() {
		zoomMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Back to 1x, e.g. for a new picture.
	 */
	public void reset() {
		zoomMatrix.reset();
		applyMatrix();
	}

	public void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = scale / getScale();
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Whether a zoomed picture still has hidden parts on that side (direction < 0: left), so
	 * that the ViewPager leaves the drag to the picture.
	 */
	public boolean canScrollHorizontally(int direction) {
		if (getScale() <= 1f) {
			return false;
		}
		RectF rect = getDisplayRect();
		return direction < 0 ? rect.left < -0.5f
				: rect.right > imageView.getWidth() + 0.5f;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// a pinch belongs to the picture, not to the pager around it
			ViewParent parent = imageView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private RectF getDisplayRect() {
		RectF rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
		zoomMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the zoomed picture covering the view, then tells the listener.
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		float dx = 0;
		float dy = 0;
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < imageView.getWidth()) {
			dx = imageView.getWidth() - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < imageView.getHeight()) {
			dy = imageView.getHeight() - rect.bottom;
		}
		zoomMatrix.postTranslate(dx, dy);
		if (matrixChangedListener != null) {
			matrixChangedListener.onMatrixChanged(zoomMatrix);
		}
	}
}
