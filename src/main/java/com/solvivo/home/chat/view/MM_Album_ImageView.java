package com.solvivo.home.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.chat.manager.tools.Chat;
import com.norvevel.R;

import java.io.File;

/**
 * One picture of the chat album (MM_AlbumViewFlipper). Shows the chat image from its local file
 * (chat.dataname) or, when that is missing, from its URL (chat.message), fitted and centred in
 * the view. The flipper zooms it with zoomTo and slides it back with postTranslateDur; getScale
 * is the picture's scale on screen and getImageWidth/getImageHeight its own size.
 */
public class MM_Album_ImageView extends ImageView {
	/** Largest zoom, in times of the fitted size. */
	private static final float MAX_ZOOM = 3f;
	private static final int FRAME_DELAY = 16;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mFitScale = 1f;

	public MM_Album_ImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MM_Album_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the chat's picture; progress is shown while it downloads.
	 */
	public void setAlbumImage(Chat chat, final View progress) {
		if (!TextUtils.isEmpty(chat.dataname) && new File(chat.dataname).length() > 0) {
			progress.setVisibility(View.GONE);
			showBitmap(decodeFile(chat.dataname));
		} else if (!TextUtils.isEmpty(chat.message) && chat.message.startsWith("http")) {
			progress.setVisibility(View.VISIBLE);
			showBitmap(null);
			ImageLoader.getInstance().loadImage(chat.message, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
					showBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
				}
			});
		} else {
			progress.setVisibility(View.GONE);
			showBitmap(null);
		}
	}

	/**
	 * Decodes the file at most twice the screen size, so big photos fit in memory.
	 */
	private Bitmap decodeFile(String path) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= dm.widthPixels * 2
				|| options.outHeight / (sample * 2) >= dm.heightPixels * 2) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void showBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			setImageResource(R.drawable.detail_loading_bg);
		} else {
			setImageBitmap(bitmap);
		}
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the picture to fit the view and centres it.
	 */
	private void fitImage() {
		if (getWidth() == 0 || getImageWidth() == 0 || getImageHeight() == 0) {
			return;
		}
		mFitScale = Math.min((float) getWidth() / getImageWidth(),
				(float) getHeight() / getImageHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		center();
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public int getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	/**
	 * Zooms to scale (between the fitted size and MAX_ZOOM times it) around (centerX, centerY).
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale));
		float factor = scale / getScale();
		mMatrix.postScale(factor, factor, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	/**
	 * Moves the picture by dy pixels, spread over durationMs milliseconds.
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			private float done = 0;

			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
				mMatrix.postTranslate(0, dy * t - done);
				done = dy * t;
				setImageMatrix(mMatrix);
				if (t < 1f) {
					postDelayed(this, FRAME_DELAY);
				}
			}
		});
	}

	/**
	 * Centres the picture on each axis where it is smaller than the view; horizontally it also
	 * keeps a wider picture against both edges.
	 */
	private void center() {
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		float left = mValues[Matrix.MTRANS_X];
		float top = mValues[Matrix.MTRANS_Y];
		float width = getImageWidth() * scale;
		float height = getImageHeight() * scale;
		float dx = 0;
		float dy = 0;
		if (width <= getWidth()) {
			dx = (getWidth() - width) / 2 - left;
		} else if (left > 0) {
			dx = -left;
		} else if (left + width < getWidth()) {
			dx = getWidth() - (left + width);
		}
		if (height <= getHeight()) {
			dy = (getHeight() - height) / 2 - top;
		}
		mMatrix.postTranslate(dx, dy);
	}
}
