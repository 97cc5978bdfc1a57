/*
 * Shows one network image in a zoomable child view, cropped to the screen's aspect ratio, with an
 * optional overlay of tappable tags on top. A constructor stores the handler, activity and tag
 * list and then calls init. init adds the image view and, when tags were given, a TagView whose
 * tag positions getTagRatio converts into fractions of the same crop window that cropImagePerfect
 * cuts. load(String) fetches the image through ImageLoader and swaps in the cropped bitmap;
 * load(Bitmap) shows a bitmap as given. Single taps on the image reach the handler as a message
 * with arg1 0, and tag taps open a web fragment in parentActivity.
 */
package com.solvivo.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.ImageViewAttacher;
import com.solvivo.home.model.PictureTagPoint;
import com.solvivo.home.model.TagViewList;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;
import com.torverio.app.base.TagImageApp;
import com.torverio.app.domain.ImageTag;
import com.torverio.app.view.OnImageTagClickListener;
import com.torverio.app.view.TagView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：加载网络图片并按屏幕比例裁剪的可缩放控件，可叠加标签
 * 
 * 
 */
public class LoadZoomImageView extends RelativeLayout implements OnImageTagClickListener{
	protected static final String TAG = "LoadZoomImageView";
	ImageLoader imageLoader;// 图片加载器
	private DisplayImageOptions imageDisplayOptions;// 图片设置
	private LazyZoomImageView imageView;
	/**
	 * imageView also holds the child strongly, so get() keeps returning it while this view exists.
	 */
	private WeakReference<LazyZoomImageView> imageViewRef;
	private Context context;

	private Handler mHandler;
	private Resources mResources;
	/*下面是标签功能相关变量*/
	public TagView tagView;// 标签的画布
	public TagImageApp tagImageApp;
	/**
	 * init, load(String) and setTagVisibility touch tagView only when this is true, which happens
	 * only if the second constructor got a non-null list.
	 */
	private boolean addTag = false;// 是否有tag
	private ArrayList<PictureTagPoint> picTagList;// 标签list
	
	private BaseFragmentActivity parentActivity;//标签fragment的容器
	/**
	 * 防止多次触发标签跳转
	 */
	public boolean isClickable = true;

	public LoadZoomImageView(Context context,Handler handler,BaseFragmentActivity parentActivity) {
		super(context);
		this.context = context;
		this.mHandler=handler;
		this.parentActivity = parentActivity;
		init();
	}

	public LoadZoomImageView(Context context,Handler handler,List<PictureTagPoint> picTagList,BaseFragmentActivity parentActivity){
		super(context);
		this.context = context;
		this.mHandler=handler;
		this.parentActivity = parentActivity;
		// The list must be an ArrayList or null because of this cast; it is stored as given, not
		// copied.
		this.picTagList = (ArrayList<PictureTagPoint>)picTagList;
		if(picTagList == null)
			addTag = false;
		else
			addTag = true;
		// init runs last because it reads addTag and picTagList.
		init();
	}
	
	
	private void init() {
		imageLoader = ImageLoader.getInstance();
		// Images are cached on disk but not in memory, and decoded as RGB_565.
		imageDisplayOptions= new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_trans)
				.showImageForEmptyUri(R.drawable.logo_trans)
				.showImageOnFail(R.drawable.logo_trans).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mResources=context.getResources();
		imageView = new LazyZoomImageView(context);
		imageViewRef=new WeakReference<LazyZoomImageView>(imageView);// 弱引用
		// This logo placeholder stays in place until a load succeeds.
		imageViewRef.get().setImageResource(R.drawable.logo_trans);
		imageViewRef.get().setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageViewRef.get().setLayoutParams(params);
		addView(imageViewRef.get());
		if(addTag){
			// The tag view is added after the image view, so the tag layer draws above the image.
			getTagView();
			if(!MemoryCache.tagVisible)
				tagView.setVisibility(View.INVISIBLE);
			else
				tagView.setVisibility(View.VISIBLE);
		}
		
		imageView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				UtilsLog.e("image", "长按呢？");
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	private void getTagView(){
		Bitmap bitmap = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.tag);

		tagImageApp = MainActivity.instance.getTagImageApp();
		tagView = new TagView(context,
				tagImageApp.accelSenor, bitmap);

		tagView.setTagViewClickListener(this);
		tagView
		.setView(TagViewList.getList(getTagRatio(picTagList), picTagList));
		addView(tagView);
	}
	/**
	 * 标签
	 */
	@Override
	public void onImageTagViewClick(ImageTag imageTag) {
		Analytics.trackEvent("搜房家居-2.2.0-首页", "点击", "标签", 1);
		PhotoTagWebViewFragment tagFragment = new PhotoTagWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", imageTag.getId());
		tagFragment.setArguments(bundle);
		// The first tap opens the tag page and clears isClickable. Later taps still build a
		// fragment and log analytics, but they open nothing until isClickable is set true again
		// from outside.
		if(isClickable){
			parentActivity.startFragment(tagFragment, true);
			isClickable = false;
		}
	}
	
	// --加载图片
	public void load(Bitmap bmp){
		imageView.setOnViewSingleTapUpListerner(new ImageViewAttacher.OnViewSingleTapUpListerner() {

			@Override
			public void onSingleTapUp() {
				if(mHandler!=null){
					//发消息通知handler单击事件
					Message msg=mHandler.obtainMessage();
					msg.arg1=0;
					mHandler.sendMessage(msg);
				}
			}
		});		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Unlike load(String), this bitmap is neither cropped nor given tags.
		imageView.setImageDrawable(new BitmapDrawable(mResources,bmp));
		
	}
	@SuppressLint("NewApi")
	public void load(String url) {
		imageViewRef.get().setOnViewSingleTapUpListerner(new ImageViewAttacher.OnViewSingleTapUpListerner() {

			@Override
			public void onSingleTapUp() {
				if(mHandler!=null){
					//发消息通知handler单击事件
					Message msg=mHandler.obtainMessage();
					msg.arg1=0;
					mHandler.sendMessage(msg);
				}
			}
		});
		// The requested size is maxLength in both dimensions. The failure and cancel callbacks do
		// nothing, so the placeholder stays.
		imageLoader.loadImage(
				StringUtils.getImgPath(url,SFJApplication.getInstance().maxLength,SFJApplication.getInstance().maxLength,true),
				imageDisplayOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageViewRef.get().setScaleType(ImageView.ScaleType.FIT_XY);
						// Wraps the uncropped image when cropping failed.
						WeakReference<Bitmap> bitmapReference=new WeakReference<Bitmap>(cropImagePerfect(loadedImage));
						imageViewRef.get().setImageDrawable(new BitmapDrawable(mResources,bitmapReference.get()));
						
						if(addTag){
							// Tags are attached only once a bitmap is on screen.
							imageViewRef.get().setTagView(tagView);//设置标签view
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}
	//--销毁图片
	public void setNull() {
		imageViewRef.get().setImageDrawable(null);
	}
	/**
	 * 设置标签的隐藏跟显示
	 * @param isVisible
	 */
	public void setTagVisibility(boolean isVisible) {
		// Without tags there is no tagView, so the call does nothing.
		if(isVisible && addTag){
			tagView.setVisibility(View.VISIBLE);
		} else if (addTag) {
			tagView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 计算标签在物理像素中的位置比列，从picTagList封装成
	 */
	private List<TagRatio> getTagRatio(List<PictureTagPoint> pointList) {
		
		List<TagRatio> tagRatioList = new ArrayList<LoadZoomImageView.TagRatio>();
		
		// This is called only from getTagView, which runs only when addTag is true, so pointList
		// is non-null here.
		for(PictureTagPoint item : pointList){
			
			tagRatioList.add(getTagRatio(item));
		}
		
		return tagRatioList;
	}
	
	/**
	 * 返回封装好的标签位置比例值
	 */
	private TagRatio getTagRatio(PictureTagPoint point){
		TagRatio tagRatio = null;
		// Repeats cropImagePerfect's window using the server's original size, so tag fractions
		// match what is shown. Example: on a 1080x1920 screen, a 1000x1000 image with a tag at
		// (500, 500) has the larger hScale. That gives imgW 562 and x = 500 - 219 = 281, so both
		// ratios are 0.5.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screnHeight = context.getResources().getDisplayMetrics().heightPixels;

		// picWidth, picHeight, tagX and tagY are strings; a non-numeric one throws
		// NumberFormatException.
		int imgWidth = Integer.valueOf(point.picWidth); //获得到服务器图片原始宽,高
		int imgHeight = Integer.valueOf(point.picHeight);

		int imgW = 0;
		int imgH = 0;
		int x = 0;
		int y = 0;

		float wScale = (float) screenWidth / imgWidth;
		float hScale = (float) screnHeight / imgHeight;
		
		if (wScale >= hScale) {
			imgH = (int) (screnHeight / wScale);
			imgW = imgWidth;
			
			x = Integer.valueOf(point.tagX);
			// A tag outside the crop window gives a ratio below 0 or above 1.
			y = Integer.valueOf(point.tagY) - (imgHeight - imgH) / 2;
			
			float ratioX = (float)x/imgW;
			float ratioY = (float)y/imgH;
			
			tagRatio = new TagRatio(ratioX, ratioY);
		} else if (wScale < hScale) {
			imgH = imgHeight;
			imgW = (int) (screenWidth / hScale);
			
			x = Integer.valueOf(point.tagX) - (imgWidth - imgW) / 2;
			y = Integer.valueOf(point.tagY);
			
			float ratioX = (float)x/imgW;
			float ratioY = (float)y/imgH;
			
			tagRatio = new TagRatio(ratioX, ratioY);
		}
		
		return tagRatio;
	}

	/**
	 * 完美截图
	 * 
	 */
	private Bitmap cropImagePerfect(Bitmap bmp) {
		// Cuts the centered region whose aspect ratio matches the screen and shrinks it to screen
		// size when it is larger. The scale is capped at 1, so small images are never enlarged.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screnHeight = context.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitMapBackHalf = null;
        UtilsLog.e("screen", "屏幕的宽是："+screenWidth+", 屏幕的高是："+screnHeight);
		Matrix matrix = new Matrix();

		int imgWidth = bmp.getWidth();
		int imgHeight = bmp.getHeight();

		int imgW = 0;
		int imgH = 0;
		int x = 0;
		int y = 0;

		float wScale = (float) screenWidth / imgWidth;
		float hScale = (float) screnHeight / imgHeight;
		try{
		
		// Example: a 2160x3840 image on a 1080x1920 screen has both scales at 0.5. This branch
		// keeps the full 2160x3840 region and scales it by 0.5 to 1080x1920.
		if (wScale >= hScale) {
			imgH = (int) (screnHeight / wScale);
			imgW = imgWidth;
			x = 0;
			y = (imgHeight - imgH) / 2;
			
			float scalewidth = wScale > 1f ? 1f : wScale;
			float scaleheight = wScale > 1f ? 1f : wScale;
			matrix.postScale(scalewidth, scaleheight);
			
		} else if (wScale < hScale) {
			imgH = imgHeight;
			imgW = (int) (screenWidth / hScale);
			// Example: a 2000x1000 image on a 1080x1920 screen keeps a 562x1000 strip starting at
			// x 719. It is not scaled, since hScale is 1.92.
			x = (imgWidth - imgW) / 2;
			y = 0;

			float scalewidth = hScale > 1f ? 1f : hScale;
			float scaleheight = hScale > 1f ? 1f : hScale;
			matrix.postScale(scalewidth, scaleheight);
		}
		// An OutOfMemoryError or any exception is logged and the uncropped image is returned
		// instead.
		try {
			bitMapBackHalf = Bitmap.createBitmap(bmp, x, y, imgW, imgH, matrix, true);
	    } catch (OutOfMemoryError e) {
			UtilsLog.e(TAG, "cropImagePerfect OutOfMemoryError: " + e);
			bitMapBackHalf = bmp;
	    }
		}catch (Exception e) {
			UtilsLog.e(TAG, "cropImagePerfect failed: " + e);
			bitMapBackHalf = bmp;
		}
		return bitMapBackHalf;
	}
	
	/**
	 * 封装好的标签位置比例值函数外壳
	 * 
	 *
	 */
	public class TagRatio{
		public float ratioX;
		public float ratioY;
		
		public TagRatio(float ratioX, float ratioY){
			this.ratioX = ratioX;
			this.ratioY = ratioY;
		}
	}
}
