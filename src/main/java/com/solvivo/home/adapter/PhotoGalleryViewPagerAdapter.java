/*
 * Pages through full-screen zoomable images, one LoadZoomImageView per page, backed by either a
 * list of uploaded Picture items or a list of PictureSimp items, depending on which constructor
 * built the adapter. instantiateItem picks that page's image url and tag points, starts the image
 * loading, adds the view to the pager and stores it in a map keyed by position. destroyItem only
 * detaches the view from the container. setPrimaryItem records the page now shown, and
 * clearLoadView lets a caller release views three pages away from it.
 */
package com.solvivo.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.fragment.LoadZoomImageView;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PicturePoint;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.PictureTagPoint;
import com.solvivo.home.utils.UtilsLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoGalleryViewPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Selects the data source: 1 reads pictures, 2 reads pics; only the PictureSimp constructor
	 * sets 2.
	 */
	private int dapterType=1;// 设置界面类型
	@SuppressWarnings("unused")
	private static final String TAG = "PhotoGalleryViewPagerAdapter";
	// 上传的图片
	List<Picture> pictures;
	// 注数数据
	List<PictureSimp> pics;
	// 传递Handler
	private Handler mHandler;
	private BaseFragmentActivity parentActivity;
	/**
	 * Filled by instantiateItem and read by clearLoadView and getCurrentLoadZoomImageView; a page
	 * that is instantiated again replaces its earlier entry.
	 */
	private HashMap<Integer, LoadZoomImageView> loadZoomImageViewMap;
	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	/** 上传图片数据的构造函数 */
	public PhotoGalleryViewPagerAdapter(Context contxt,
			List<Picture> picture, Handler handler, BaseFragmentActivity parentActivity) {
		this.context = contxt;
		pictures = picture;
		mHandler = handler;
		this.parentActivity = parentActivity;
		loadZoomImageViewMap = new HashMap<Integer, LoadZoomImageView>();
	}

	/** 注数数据的构造函数 */
	public PhotoGalleryViewPagerAdapter(List<PictureSimp> pi, Context contxt, Handler handler, BaseFragmentActivity parentActivity) {
		this.dapterType=2;
		this.context = contxt;
		pics = pi;
		mHandler = handler;
		this.parentActivity = parentActivity;
		loadZoomImageViewMap = new HashMap<Integer, LoadZoomImageView>();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 移除当前的view
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Counts only the list that belongs to the current type, since the other list is never
		// assigned.
		return dapterType == 1 ? pictures.size() : pics.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url;
		UtilsLog.e("url", "大图页的position: "+String.valueOf(position));
		if (dapterType == 1) {
			url = pictures.get(position).picurl;
		}else{
			url = pics.get(position).picurl;
		}
		
		ArrayList<PictureTagPoint> picTagList=new ArrayList<PictureTagPoint>();
		// Each PicturePoint of the page is copied into a PictureTagPoint; a null tagList leaves
		// picTagList empty.
		if (dapterType == 1) {
			ArrayList<PicturePoint> picPointList = (ArrayList<PicturePoint>) pictures.get(position).tagList;
			if (picPointList != null) {
				for (PicturePoint item : picPointList) {
					setTagPoint(item, picTagList);
				}
			}
		} else if (dapterType == 2) {
			ArrayList<PicturePoint> picPointList = (ArrayList<PicturePoint>) pics.get(position).tagList;
			if (picPointList != null) {
				for (PicturePoint item : picPointList) {
					setTagPoint(item, picTagList);
				}
			}
		}
		LoadZoomImageView loadView ;
		 // Pages without tag points use the constructor that takes no parent activity.
		 if (picTagList.size() == 0) {
			loadView = new LoadZoomImageView(context, mHandler, null);
		} else {
			loadView=new LoadZoomImageView(context, mHandler,picTagList, parentActivity);
		}
		WeakReference<LoadZoomImageView> loadViewRef=new WeakReference<LoadZoomImageView>(loadView);
		loadViewRef.get().load(url);
		// The two -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the image fills the pager
		// in both directions.
		container.addView(loadView, -1, -1);
		loadZoomImageViewMap.put(position, loadViewRef.get());
		// The view itself is the page key, which is why isViewFromObject compares by identity and
		// setPrimaryItem can cast the object to LoadZoomImageView.
		return loadViewRef.get();
	}

	/**
	 * Calls setNull on the views three pages before and after the given page; for position 5 that
	 * is pages 2 and 8. Positions with no stored view are skipped.
	 */
	public void clearLoadView(int position) {
		if (loadZoomImageViewMap.get(position-3)!=null) {
			loadZoomImageViewMap.get(position-3).setNull();
		}
		if (loadZoomImageViewMap.get(position+3)!=null) {
			loadZoomImageViewMap.get(position+3).setNull();
		}
	}
	/**
	 * Copies the picture size, the tag coordinates and the tag link into a new PictureTagPoint and
	 * appends it.
	 */
	private void setTagPoint(PicturePoint picPoint, ArrayList<PictureTagPoint> picTagList) {
		PictureTagPoint picTag = new PictureTagPoint();
		picTag.picHeight = picPoint.PicHeight;
		picTag.picWidth = picPoint.PicWidth;
		picTag.tagX = picPoint.x;
		picTag.tagY = picPoint.y;
		picTag.tagUrl = picPoint.httpurl;
		picTagList.add(picTag);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public LoadZoomImageView getCurrentLoadZoomImageView(int position){
		
		return loadZoomImageViewMap.get(position);
	}
	LoadZoomImageView currentView;
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Stores the page the pager currently treats as primary, which getCurrentView returns.
		currentView=(LoadZoomImageView)object;
	}
	 public LoadZoomImageView getCurrentView(){  
	        return currentView;  
	 }
}
