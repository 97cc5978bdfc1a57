/*
 * Base for the app's fragments, tying them to the host BaseFragmentActivity and an EventBus.
 * onAttach caches the host, its application and context, and sets up image loading. onCreateView
 * takes the subclass's getContentView result and shifts it below the head bar. onResume posts an
 * UPDATE_WINDOW_FEATURE event carrying the subclass's head view and a source tag, then applies the
 * subclass's orientation. Subclasses may also use the page-load helpers, which switch a spinner
 * and a reload layer found by initPageLoadLayer. Fragment animations set parentActivity.animOver
 * to false while they run and to true when they finish.
 */
package com.solvivo.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

/**
 * Fragment的基类。
 */
public abstract class BaseFragment extends Fragment {
	public static final String TAG = "BaseFragment";
	protected Context curContext;
	/**
	 * Set in onAttach and null before it; every helper that uses the host or the application needs
	 * the fragment to be attached.
	 */
	protected BaseFragmentActivity parentActivity;
	protected OnFragmentGlobaleventListener fragmentEventListener;
	protected SFJApplication mApplication;

	// 图片加载工具
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imageDisplayOptions;
	protected Handler baseHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		curContext = activity.getApplicationContext();
		// The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
		parentActivity = (BaseFragmentActivity) activity;
		mApplication = (SFJApplication) activity.getApplication();
		
		// Left null when the host does not implement the interface, so subclasses must check it
		// before use.
		if (parentActivity instanceof OnFragmentGlobaleventListener) {
			fragmentEventListener = (OnFragmentGlobaleventListener) parentActivity;
		}
		// 初始化异步图片下载工具
		initImgloadOption();
		// Runs on every attach of every fragment, using the application context so that no
		// activity is held.
		imageLoader.init(ImageLoaderConfiguration.createDefault(curContext));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subclass's view may be null; setLayout swallows the null in its first block.
		View view = getContentView(inflater, container, savedInstanceState);
		setLayout(view);
		if (view != null) {
			UtilsLog.e("picid", "view，onCreateView完毕");
		}
		
		return view;

	}

	/** A fragment that joined the event bus for its view leaves it when the view goes. */
	@Override
	public void onDestroyView() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	/**
	 * 适配后调整各Fragment中主ContentView的Margins
	 * @param view
	 */
	private void setLayout(View view) {
		/**
		 * 1. 手动将Fragment的ContentView整体向下偏移HeadBarHeight的高度。
		 * 2. PhotoDetailsFragment和IndexFragment不偏移。
		 * 3. 部分Fragment不加Margins。
		 */
		if (!(this instanceof PhotoDetailsFragment) && !(this instanceof IndexFragment)) {
			// Uses match_parent in both directions with a top margin equal to the head bar height.
			// A height below 1 is written back as 50 to the shared MemoryCache, so later fragments
			// also see 50.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			if (MemoryCache.HeadBarHeight < 1)
				MemoryCache.HeadBarHeight = 50;
			params.setMargins(0, MemoryCache.HeadBarHeight, 0, 0);
			try {
				view.setLayoutParams(params);
			} catch (NullPointerException e) {
			}
		}
		// Runs after the offset above, so the listed fragments end with zero margins. The cast
		// expects FrameLayout params like those set just above, and a null view is not caught
		// here.
		if (this instanceof IdeabookCommentFragment
				|| this instanceof SendZNMessageFragment
				|| this instanceof AnswerQuestionFragment
				|| this instanceof AskDesignerFragment
				|| this instanceof PhotoTagWebViewFragment 
                || this instanceof CollectIdeabookFragment ) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract View getHeadView();

	protected abstract boolean getSlidEnable();

	protected abstract int getScrrenOrientation();
	
	protected abstract int getWindowScrrenFeature();// 设置Win的FEATURE

	public interface OnFragmentGlobaleventListener {
		public void onFragmentGlobalevent(Bundle globalEvent);
	}


	@Override
	public void onResume() {
		
		// Each check overwrites the source, so when a fragment matches more than one class the
		// last match wins; with no match the event has no source set here.
		MessageEvent messageEvent = new MessageEvent(MessageEvent.EventAction.UPDATE_WINDOW_FEATURE);
		messageEvent.setView(getHeadView());
		UtilsLog.e("photo", "走了onResume, Base");
		if (this instanceof MiIndexFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.MiIndex_Fragment);
		}
		if (this instanceof DesignerIndexFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.DesignerIndex_Fragment);
		}

		if (this instanceof MyHomeFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.MyHome_Fragment);
		}
		if (this instanceof PhotoFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Photo_Fragment);
		}

		if (this instanceof IdeabooksFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Ideabooks_Fragment);
		}

		if (this instanceof PhotoDetailsFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.PhotoDetails_Fragment);
		}

		if (this instanceof IndexFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Index_Fragment);
		}
		
		if (this instanceof ChooseCommunityOfBiddingFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Choose_Area_Fragment);
		}
		if (this instanceof BiddingFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Bidding_Fragment);
		}
		if (this instanceof ForemanIndexFragment) {
			messageEvent.setEventSource(MessageEvent.EventSource.Foreman_IndexFragment);
		}
		
		EventBus.getDefault().post(messageEvent);
		// The event is posted before the orientation is applied, and both happen on every resume.
		parentActivity.setRequestedOrientation(getScrrenOrientation());
		super.onResume();
	}

	// 屏幕方向
	protected void requestWindowScrrenFeature(int action) {
		// Records the landscape flag in MemoryCache only for the two orientation actions, and
		// posts every action, including those two, as an event.
		if (action == MessageEvent.EventAction.ORIENTATION_LANDSCAPE) {
			MemoryCache.CurActivityIsOrientationLandscape = true;
		} else if (action == MessageEvent.EventAction.ORIENTATION_PORTRAIT) {
			MemoryCache.CurActivityIsOrientationLandscape = false;
		}
		MessageEvent messageEvent = new MessageEvent(action);
		EventBus.getDefault().post(messageEvent);
	}

	protected boolean getIdeanbookShareAndAddVisiblity() {
		return false;
	}
	

	/**
	 * 初始化图片显示格式等信息
	 */
	protected void initImgloadOption() {
		// The same drawable serves for loading, empty uri and failure. RGB_565 uses two bytes per
		// pixel and drops alpha.
		imageDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading01)
				.showImageForEmptyUri(R.drawable.loading01)
				.showImageOnFail(R.drawable.loading01)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	ProgressBar loadingProgress;
	RelativeLayout pageloadingContainer;
	LinearLayout clickReloadLayer;

	/**
	 * Must get a view that contains the three ids before the other helpers are used. Otherwise the
	 * fields stay null, and the helpers' try blocks absorb the failure so nothing visible changes.
	 */
	protected void initPageLoadLayer(View view) {
		if (view != null) {
			try {
				loadingProgress = (ProgressBar) view
						.findViewById(R.id.progress);
				pageloadingContainer = (RelativeLayout) view
						.findViewById(R.id.pageloadingContainer);

				clickReloadLayer = (LinearLayout) view
						.findViewById(R.id.clickReloadLayer);
				clickReloadLayer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Calls the subclass hook and then shows the spinner. As with a load
						// start, the container and spinner become visible and the reload layer
						// hides.
						onPageReload();
						setReloadView();
					}
				});
			} catch (Exception e) {
			}
		}
	}

	// 点击加载时触发
	protected void onPageReload() {
		
	}

	// 页面开始加载
	protected void onPageLoadBefore() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	// 页面加载完成（需主动调用）
	protected void onPageLoadSuccess() {
		// Hides all three views; like onPageLoadError, it runs only when a subclass calls it.
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// 页面加载失败(需主动调用）
	protected void onPageLoadError() {
		try {
			// Keeps the container showing but swaps the spinner for the tappable reload layer.
			pageloadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void setReloadView() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	// 检测更新
	public void checkForUpdate() {
		// Needs onAttach to have set mApplication first; the true flag is passed to the update
		// manager as it stands.
		mApplication.getUpdateManager().checkForUpDate(true);
	}
	
	@Override
	public void onPause() {
		UtilsLog.e("photo", "走了onPaude, Base");
		super.onPause();
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// No animator when the transaction gives none (id 0), as on a restore or a popped login page.
		if (nextAnim == 0)
			return null;
		// Resource id 0 returned null above, so only a real animator resource reaches this point.
		Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// animOver is true only between the end of one animation and the start of the
				// next, which lets the host tell whether a transition is running.
				parentActivity.animOver = true;
				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				parentActivity.animOver = false;
				super.onAnimationStart(animation);
			}

		});
		return anim;
	}

	

}
