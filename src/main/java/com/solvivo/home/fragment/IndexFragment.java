/*
 * Shows a home-screen gallery of pictures fetched page by page from the server, with a bottom bar
 * about the current picture's designer and actions for sharing, collecting, consulting and
 * booking. initView builds the pager and starts LoadPicturesTask. Its result goes through
 * getPointList to GetPointTask, which fetches tag points, and then to setLoaingLayout, which
 * appends the page to the shared pictures list and creates or refreshes the adapter.
 * onPageSelected keeps currentPicture in step and requests the next page near the end. mHandler
 * runs the auto-advance runnable and receives toggle messages, EventBus delivers
 * IndexFragmentEvent actions, and the lifecycle callbacks re-lay out the screen for the current
 * orientation.
 */
package com.solvivo.home.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.QQShareActivity;
import com.solvivo.home.adapter.PhotoGalleryViewPagerAdapter;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.SendZNmsmPopupWindow;
import com.solvivo.home.customview.SharePoupupWindow;
import com.solvivo.home.customview.XViewPager;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.IndexFragmentEvent;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PicturePoint;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.DensityUtil;
import com.solvivo.home.utils.ImageFileCache;
import com.solvivo.home.utils.IntentUtils;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页fragment
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener,
		MyConstants {

	private static final String TAG = "IndexFragment";
	/**
	 * Delay in milliseconds between auto-advance steps of runnale, and also before the first step
	 * after the first page appears.
	 */
	static int PHOTO_AUTO_TIME = 5000;
	View headView;
	LinearLayout ll_index_click_reload, ll_bottom_bar, ll_designer_info,
			ll_online_consulting, ll_appointment, ll_picture_info;
	RelativeLayout rl_animation_layer;
	TextView tv_designer_name, tv_designer_company, tv_designer_praise,
			tv_big_pic;
	ProgressBar pb_loading;
	PhotoGalleryViewPagerAdapter pagerAdapter;
	List<Picture> pictures;
	ImageView iv_prompt;
	ImageView iv_bottom_designer_icon;

	/**
	 * Offset of the next page to request; onPageSelected sets it to pictures.size() before loading
	 * more.
	 */
	int start = 0;
	int limit = 20;
	XViewPager viewPager;
	RelativeLayout rt_viewpager_container;
	/**
	 * True while a follow-up page is loading. It keeps the progress bar and reload prompt hidden,
	 * and stops onPageSelected from starting a second load. It is cleared in setLoaingLayout or
	 * when an empty page comes back.
	 */
	boolean isLoadingMore = false;
	/**
	 * Stays true until the first page has been laid out; onResume replays the swipe hint only
	 * after that.
	 */
	boolean isLoading = true;

	/**
	 * Picture on the selected page, read by sharing, consulting, booking, preview and collecting;
	 * null until the first page arrives.
	 */
	Picture currentPicture;
	/**
	 * Once true, setInitAnimation no longer shows the hint. It is set by tapping the hint layer or
	 * by any IndexFragmentEvent.
	 */
	boolean animIsClose = false;

	/**
	 * True until the first GetPointTask finishes. It gates the hint, the start of auto-advance,
	 * location sending and the update check, so that each runs once.
	 */
	private boolean isFirstRequest = true;
	AppointFragment appointFragment;
	DesignerDetailsFragment designerDetailsFragment;
	CollectIdeabookFragment collectFragment;
	LoginFragment loginFragment;
	private View.OnClickListener desingerInfoClickListener;
	private GestureDetector gd;
	private BaseFragmentActivity.MyTouchListener mytouchListener;
	PhotoPreDetailsFragment previewFragment;

	/**
	 * Display size in pixels, read once in initOrientationInfo to tell whether the fragment starts
	 * in landscape.
	 */
	int scrrenW;
	int screenH;

	/**
	 * Created anew by sharePicture for every share; OnShareButtonClick and startZNMessage dismiss
	 * it.
	 */
	SharePoupupWindow sharePoupupWindow = null;

	String[] appPackageNames = { "com.sina.weibo", "com.qzone",
			"com.tencent.mm;好友", "com.tencent.mm;好友圈", "sms" };

	String apkDownloadUrl = "分享自@搜房手机客户端 下载地址：http://download.example/http/wap/index.html";

	/**
	 * Handles every button of the share popup by view id. Most targets build their text as
	 * Description + "/" + DesigerName + ShareUrl. A null currentPicture aborts with a toast before
	 * any branch runs.
	 */
	public class OnShareButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (currentPicture == null) {
				ToastUtils.show("当前图片为空,不能分享");
				sharePoupupWindow.dismiss();
				return;
			}
			String content = null;
			switch (v.getId()) {
			// 微信好友
			case R.id.imgWeixinHFriend:
				// Both chat-share branches need the image already cached at maxLength square size.
				// If no cached file exists they stop with a toast, and the two calls differ only
				// in the type argument, 3 or 4.
				File imgFile = getLocalImgFile(StringUtils.getImgPath(
						currentPicture.picurl,
						SFJApplication.getInstance().maxLength,
						SFJApplication.getInstance().maxLength, true));
				if (imgFile == null || !imgFile.exists()) {
					sharePoupupWindow.dismiss();
					ToastUtils.show("图片无效");
					return;
				}
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;
				IntentUtils.shareWeixin(parentActivity
						.getApplicationContext(), SHARE_SUBJECT, content,
						currentPicture.picurl, currentPicture.ShareUrl, "3",
						getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// 微信朋友圈
			case R.id.imgWeixinFriend:
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;
				imgFile = getLocalImgFile(StringUtils.getImgPath(
						currentPicture.picurl,
						SFJApplication.getInstance().maxLength,
						SFJApplication.getInstance().maxLength, true));
				if (imgFile == null || !imgFile.exists()) {
					sharePoupupWindow.dismiss();
					ToastUtils.show("图片无效");
					return;
				}
				IntentUtils.shareWeixin(parentActivity
						.getApplicationContext(), SHARE_SUBJECT, content,
						currentPicture.picurl, currentPicture.ShareUrl, "4",
						getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// 新浪微博
			case R.id.imgWeibo:
				// This target gets the fixed SHARE_CONTENT text, not the picture-specific text.
				IntentUtils.share(parentActivity, "com.sina.weibo",
						SHARE_SUBJECT, SHARE_CONTENT, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// QQ空间
			case R.id.imgQQspace:
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;
				IntentUtils.share(parentActivity, "com.qzone", SHARE_SUBJECT,
						content, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// QQ
			case R.id.imgQQqun:
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;

				// Hands off to QQShareActivity with the share URL, image URL and text as extras;
				// no local file is passed.
				Intent intent = new Intent(parentActivity
						.getApplicationContext(), QQShareActivity.class);
				intent.putExtra("targetUrl", currentPicture.ShareUrl);
				intent.putExtra("title", "来自房天下家居的分享");
				intent.putExtra("imageUrl", currentPicture.picurl);
				intent.putExtra("summary", content);
				intent.putExtra("appName", "房天下家居");
				parentActivity.startActivity(intent);
				sharePoupupWindow.dismiss();
				break;
			// 邮件
			case R.id.imgEmail:
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;
				IntentUtils.share(parentActivity, "com.android.email",
						SHARE_SUBJECT, content, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// 短信
			case R.id.imgMessage:
				content = currentPicture.Description + "/"
						+ currentPicture.DesigerName + currentPicture.ShareUrl;
				IntentUtils.share(parentActivity, "com.android.mms",
						SHARE_SUBJECT, content, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			// 复制链接
			case R.id.imgHerpLink:
				// Copies the image URL itself, not ShareUrl.
				StringUtils.copyToClipboard(currentPicture.picurl,
						parentActivity);
				sharePoupupWindow.dismiss();
				ToastUtils.show("链接已复制");
				break;
			// 站内信
			case R.id.imgZNMessage:
				// No dismiss here because startZNMessage dismisses the popup on both of its paths.
				startZNMessage();
				break;
			// 取消
			case R.id.btnSharedissin:
				sharePoupupWindow.dismiss();
				break;
			}
		}
	}

	public IndexFragment() {
	}

	final String SHARE_CONTENT = "我在【房天下家居】发现这张装修效果图，很喜欢，分享给大家http://gallery.example/album/";

	final String SHARE_SUBJECT = "来自房天下家居装修效果图的分享";

	final int MIN_FLING_DISTANCE = 50;

	final int MIN_FLING_VELOCITY = 100;

	/**
	 * 绑定UI
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, builds the pager in code and starts the first page load. The task's
		// onPostExecute runs on the UI thread after this method returns, so the listeners and
		// views set up below are ready before any picture arrives.
		View view = inflater.inflate(R.layout.index_layout, container, false);
		ll_index_click_reload = (LinearLayout) view
				.findViewById(R.id.ll_index_click_reload);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		rt_viewpager_container = (RelativeLayout) view
				.findViewById(R.id.rt_viewpager_container);
		// Added at index 0 so it is drawn beneath the container's other children, such as the hint
		// and bottom bar.
		viewPager = new XViewPager(getActivity().getApplicationContext());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Keeps only one page on each side alive, so at most three picture pages are held at once.
		viewPager.setOffscreenPageLimit(1);
		rt_viewpager_container.addView(viewPager, 0);
		rl_animation_layer = (RelativeLayout) view
				.findViewById(R.id.rl_animation_layer);
		ll_bottom_bar = (LinearLayout) view.findViewById(R.id.ll_bottom_bar);
		iv_prompt = (ImageView) view.findViewById(R.id.iv_prompt);
		iv_bottom_designer_icon = (ImageView) view
				.findViewById(R.id.iv_bottom_designer_icon);
		tv_designer_name = (TextView) view.findViewById(R.id.tv_designer_name);
		tv_designer_company = (TextView) view
				.findViewById(R.id.tv_designer_company);
		tv_designer_praise = (TextView) view
				.findViewById(R.id.tv_designer_praise);
		ll_online_consulting = (LinearLayout) view
				.findViewById(R.id.ll_online_consulting);
		ll_designer_info = (LinearLayout) view
				.findViewById(R.id.ll_designer_info);
		ll_appointment = (LinearLayout) view.findViewById(R.id.ll_appointment);
		tv_big_pic = (TextView) view.findViewById(R.id.tv_big_pic);
		ll_picture_info = (LinearLayout) view
				.findViewById(R.id.ll_picture_info);
		loadPictures(start, limit);

		initOrientationInfo();
		registEventBus();
		ImageFileCache.createFileCachePath();

		setListeners();
		initHeadView(inflater);
		Analytics.showPageView("搜房家居-2.2.0-首页");
		return view;
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		ll_index_click_reload.setOnClickListener(this);
		rl_animation_layer.setOnClickListener(this);
		ll_bottom_bar.setOnClickListener(this);
		ll_picture_info.setOnClickListener(this);

		// Opens the picture preview on an upward fling. This happens only while the activity flag
		// reads "IndexFragment" (set in onResume), the finger rose at least 100dp, it drifted at
		// most 50dp sideways, and the picture's IsDesigner is not "3". For example, a swipe rising
		// 120dp with 30dp drift qualifies, while one rising 80dp does not.
		gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				if (parentActivity.getCurrentPageTAGFlagForPicture().equals(
						"IndexFragment")) {
					if (e1.getRawY() - e2.getRawY() >= DensityUtil.dip2px(
							parentActivity, 100)
							&& Math.abs(e1.getRawX() - e2.getRawX()) <= DensityUtil
									.dip2px(parentActivity, 50)
							&& currentPicture != null
							&& !currentPicture.IsDesigner.equals("3")) {
						// Detached so touches stop feeding this detector while the preview is
						// shown; onResume registers it again.
						parentActivity.removeMyTouchListener(mytouchListener);
						// The preview fragment is reused. For a second use its existing argument
						// bundle is rewritten in place instead of calling setArguments again on a
						// fragment that may already have been added.
						if (previewFragment == null) {
							previewFragment = new PhotoPreDetailsFragment();
							Bundle args = new Bundle();
							setPreviewArgs(args);
							previewFragment.setArguments(args);
						} else {
							setPreviewArgs(previewFragment.getArguments());
						}
						parentActivity.startFragmentBottomAnimation(
								previewFragment, true);
					}
				}
				// Returning false leaves the fling reported as unhandled, so the dispatch hook
				// below does not turn it into a cancel.
				return false;
			}

			private void setPreviewArgs(Bundle args) {
				args.putString("picid", currentPicture.picid);
				args.putString("from", "index");
				args.putString("isdesigner", currentPicture.IsDesigner);
			}
		});
		// The activity forwards touches here. In dispatchTouchEvent, an event the detector reports
		// as consumed is rewritten to ACTION_CANCEL, so the views underneath do not also act on
		// it.
		mytouchListener = new BaseFragmentActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				gd.onTouchEvent(event);
			}

			@Override
			public void dispatchTouchEvent(MotionEvent ev) {
				boolean result = gd.onTouchEvent(ev);
				if (result)
					ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		};
	}

	/**
	 * greenrobot EventBus throws if the same subscriber registers twice, and initView runs again
	 * whenever the view is rebuilt.
	 */
	private void registEventBus() {
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * For example, metrics of 1920x1080 count as landscape. The bottom bar is then hidden and the
	 * landscape window request is posted 500 ms later.
	 */
	private void initOrientationInfo() {
		scrrenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		if (scrrenW > screenH) {
			MemoryCache.CurActivityIsOrientationLandscape = true;
			ll_bottom_bar.setVisibility(View.GONE);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestWindowScrrenFeature(MessageEvent.EventAction.ORIENTATION_LANDSCAPE);
				}
			}, 500);
		} else {
			MemoryCache.CurActivityIsOrientationLandscape = false;
		}
	}

	private View initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_picture, null);
		return headView;
	}

	/**
	 * ll_appointment and ll_online_consulting get this listener only in setBottomDesignerInfo, so
	 * those two cases fire only once a picture is shown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_index_click_reload:
			loadPictures(start, limit);
			break;
		case R.id.rl_animation_layer:
			// Tapping the hint closes it for good and also stops auto-advance.
			animIsClose = true;
			mHandler.removeCallbacks(runnale);
			rl_animation_layer.setVisibility(View.GONE);
			break;
		case R.id.ll_appointment:
			startAppointment();
			break;
		case R.id.ll_online_consulting:
			startConsulting();
			break;
		case R.id.ll_picture_info:
			Analytics.trackEvent("搜房家居-2.2.0-首页", "点击", "点击i进入详情页", 1);
			startPictureInfo();
			break;
		}

	}

	/**
	 * Same preview launch as the fling path, but without the IsDesigner check and without removing
	 * the touch listener.
	 */
	private void startPictureInfo() {
		if (currentPicture != null) {
			if (previewFragment == null) {
				previewFragment = new PhotoPreDetailsFragment();
				Bundle args = new Bundle();
				setPictureInfoArgs(args);
				previewFragment.setArguments(args);
			} else {
				setPictureInfoArgs(previewFragment.getArguments());
			}
			parentActivity.startFragmentBottomAnimation(previewFragment, true);

		}
	}

	private void setPictureInfoArgs(Bundle args) {
		args.putString("picid", currentPicture.picid);
		args.putString("from", "index");
		args.putString("isdesigner", currentPicture.IsDesigner);
	}

	/**
	 * 启动在线咨询界面
	 */
	private void startConsulting() {
		// Opens chat with a prefilled message that is sent at once, addressed to "h:" +
		// SolvivoName. The display name is the company for IsDesigner "1", the designer for "2",
		// and left out otherwise. It reads currentPicture without a null check, so it relies on
		// the bar being reachable only after a picture is shown.
		String message = "我正在关注您的设计作品，希望和您了解更多细节";
		Intent intent = new Intent(parentActivity, ChatActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("send", true);
		intent.putExtra("to", "h:" + currentPicture.SolvivoName);
		intent.putExtra("agentname", UtilsVar.nickname);
		if ("1".equals(currentPicture.IsDesigner)) {
			intent.putExtra("toagentname", currentPicture.companyname);
		} else if ("2".equals(currentPicture.IsDesigner)) {
			intent.putExtra("toagentname", currentPicture.DesigerName);
		}
		startActivity(intent);
	}

	/**
	 * 启动预约界面
	 */
	private void startAppointment() {
		// Unlike the preview, a fresh AppointFragment and bundle are made on each tap.
		appointFragment = new AppointFragment();
		Bundle bundle = new Bundle();
		setAppointmentArguments(bundle);
		appointFragment.setArguments(bundle);
		parentActivity.startFragment(appointFragment, true);
	}

	/**
	 * 设置预约界面参数
	 * 
	 * @param bundle
	 */
	private void setAppointmentArguments(Bundle bundle) {

		bundle.putString("solvivoID", currentPicture.SolvivoID);
		bundle.putString("messageTo", "h:" + currentPicture.SolvivoName);
		if ("1".equals(currentPicture.IsDesigner)) {
			bundle.putString("toagentname", currentPicture.companyname);
		} else if ("2".equals(currentPicture.IsDesigner)) {
			bundle.putString("toagentname", currentPicture.DesigerName);
		}
		bundle.putString("agentname", UtilsVar.nickname);

	}

	/** 开启站内信 */
	private void startZNMessage() {
		// When logged out, the reused LoginFragment gets a new success listener each time. On
		// success it pops the login screen and shows the message popup. When logged in, the popup
		// shows at once.
		boolean isLoginState = mApplication.getLoginState();
		if (!isLoginState) {
			if (loginFragment == null) {
				loginFragment = new LoginFragment();

			}
			loginFragment
					.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {

						@Override
						public void onLoginSuccessed() {

							parentActivity.backFragment();
							sharePoupupWindow.dismiss();
							SendZNmsmPopupWindow sendZNmsmPopupWindow = new SendZNmsmPopupWindow(
									mApplication);
							sendZNmsmPopupWindow.showAtLocation(
									rt_viewpager_container, Gravity.CENTER, 0,
									0);
							sendZNmsmPopupWindow.update();
						}
					});

			parentActivity.startFragment(loginFragment, true);
			sharePoupupWindow.dismiss();
		} else {

			sharePoupupWindow.dismiss();
			SendZNmsmPopupWindow sendZNmsmPopupWindow = new SendZNmsmPopupWindow(
					mApplication);
			sendZNmsmPopupWindow.showAtLocation(rt_viewpager_container,
					Gravity.CENTER, 0, 0);
			sendZNmsmPopupWindow.update();
		}
	}

	/** 获取图片 本地地址 */
	private String getfilePath() {
		// Returns "" when there is no picture or no cached file. It uses the same cache key as the
		// chat-share branches, so all share paths point at the same file.
		String path = "";
		if (currentPicture != null) {
			File file = getLocalImgFile(StringUtils.getImgPath(
					currentPicture.picurl,
					SFJApplication.getInstance().maxLength,
					SFJApplication.getInstance().maxLength, true));

			if (file != null && file.exists()) {
				path = file.getAbsolutePath();
			}
		}
		return path;
	}

	/**
	 * 获取本地缓存路径
	 */
	private File getLocalImgFile(String url) {
		// Returns null for a null or empty URL or when the cache lookup throws. A non-null file
		// may still not exist, so callers check exists().
		File imgFile = null;
		try {
			if (!StringUtils.isNullOrEmpty(url)) {
				imgFile = ImageFileCache.getInstance().getFile(url);
			}
		} catch (Exception e) {

		}
		return imgFile;
	}

	/**
	 * 设置第一张图片的设计师信息
	 * 
	 * @param picture
	 */
	private void setTheFirstDesignerInfo(
			Picture picture) {
		setBottomDesignerInfo(picture);
	}

	// 第一次进动画
	private void setInitAnimation() {
		// The hint image slides 50dp right over one second and back, with 50 repeats, so it plays
		// 51 one-second passes, about 51 seconds in total.
		if (animIsClose == false) {
			rl_animation_layer.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0,
					DensityUtil.dip2px(parentActivity, 50), 0, 0);
			animation.setDuration(1000);
			animation.setRepeatCount(50);
			animation.setRepeatMode(Animation.REVERSE);
			rl_animation_layer.setVisibility(View.VISIBLE);
			iv_prompt.setVisibility(View.VISIBLE);
			iv_prompt.startAnimation(animation);
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 1;
	}

	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public void onPause() {
		// Forces portrait, then lays out for whatever orientation is now current. It also detaches
		// the touch listener, stops auto-advance, hides the hint and rebuilds the pager pages.
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		onOrientationChange();
		parentActivity.removeMyTouchListener(mytouchListener);
		if (mHandler != null && rl_animation_layer != null) {
			mHandler.removeCallbacks(runnale);
			rl_animation_layer.setVisibility(View.GONE);
		}
		restViewPager();
		super.onPause();
	}

	@Override
	public int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

	}

	/**
	 * 底部设计师信息
	 * 
	 * @param pic
	 */
	private void setBottomDesignerInfo(final Picture pic) {
		// Refreshes the bar for pic on every page change. IsDesigner "3" hides the whole bar and
		// skips the rest. Otherwise the bar comes back only in portrait, names are cut by
		// getSubString with 16, and the score line is hidden when pjScore is empty or parses to
		// zero. For example, "4.5" is shown and " 0 " is hidden.
		setOnlineVisibility(pic.isonline);
		desingerInfoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only pictures with IsDesigner "2" open designer details. The tracking task reads
				// currentPicture, which matches pic because this listener is rebuilt on every
				// selection.
				if ("2".equals(pic.IsDesigner)) {
					new DesignerDetailsFragment.TongJiTask("0", currentPicture.picid,
							currentPicture.SolvivoID).execute();
					if (designerDetailsFragment == null) {

						designerDetailsFragment = new DesignerDetailsFragment();

						Bundle argsToDesigner = new Bundle();
						setDesignerInfoArgs(argsToDesigner);
						designerDetailsFragment.setArguments(argsToDesigner);
					} else {
						setDesignerInfoArgs(designerDetailsFragment
								.getArguments());
					}
					parentActivity.startFragment(designerDetailsFragment, true);
				}
			}

			private void setDesignerInfoArgs(Bundle argsToDesigner) {
				argsToDesigner.putString("dsgId", pic.SolvivoID);
				argsToDesigner.putString("from", "IndexFragment");
				argsToDesigner.putString("call", pic.ExtTel);
				argsToDesigner.putString("pjscore", pic.pjScore);
			}
		};
		if ("3".equals(pic.IsDesigner)) {
			ll_bottom_bar.setVisibility(View.GONE);
		} else {
			if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (ll_bottom_bar.getVisibility() == View.GONE) {
					ll_bottom_bar.setVisibility(View.VISIBLE);
				}
			}
			tv_designer_name.setText(StringUtils.getSubString(pic.RealName, 16,
					false));
			tv_designer_company.setText(StringUtils.getSubString(
					pic.companyname, 16, false));
			if (StringUtils.isNullOrEmpty(pic.pjScore)
					|| Float.valueOf(pic.pjScore.trim()).equals(
							Float.valueOf("0.0"))) {
				tv_designer_praise.setVisibility(View.GONE);
			} else {
				if (tv_designer_praise.getVisibility() == View.GONE) {
					tv_designer_praise.setVisibility(View.VISIBLE);
				}
				tv_designer_praise.setText(Html.fromHtml("口碑: "
						+ StringUtils.getColordText(
								parentActivity.getApplicationContext(),
								StringUtils.formatNumber(pic.pjScore.trim()),
								R.color.pjScore) + "分"));
			}

			// The logo is requested at 300x300 through the shared image loader, posted onto the UI
			// thread.
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageLoader.displayImage(
							StringUtils.getImgPath(pic.MemberLogo, 300, 300,
									true), iv_bottom_designer_icon,
							imageDisplayOptions);
				}
			});
			iv_bottom_designer_icon.setOnClickListener(desingerInfoClickListener);
			ll_designer_info.setOnClickListener(desingerInfoClickListener);

			ll_online_consulting.setOnClickListener(this);
			ll_appointment.setOnClickListener(this);

		}

	}

	private void setOnlineVisible() {
		ll_online_consulting.setVisibility(View.VISIBLE);
		ll_appointment.setVisibility(View.GONE);
	}

	private void setAppointmentVisible() {
		ll_online_consulting.setVisibility(View.GONE);
		ll_appointment.setVisibility(View.VISIBLE);
	}

	/**
	 * A value of 1, or any value not listed, shows online consulting; 0 and -1 show booking. For
	 * example, "0" leads to booking, and an empty string leads to consulting through the String
	 * overload.
	 */
	private void setOnlineVisibility(int isOnline) {
		switch (isOnline) {
		case 1:
			setOnlineVisible();
			break;
		case 0:
			setAppointmentVisible();
			break;
		case -1:
			setAppointmentVisible();
			break;
		default:
			setOnlineVisible();
			break;
		}
	}

	private void setOnlineVisibility(String isOnlineStr) {
		if (StringUtils.isNullOrEmpty(isOnlineStr)) {
			setOnlineVisible();
		} else {
			setOnlineVisibility(Integer.valueOf(isOnlineStr));
		}

	}

	/**
	 * INVISIBLE keeps the bar's space and, unlike GONE, still lets toggleHeadBottomVisible run, so
	 * the bar can be toggled back.
	 */
	private void hideBottomBar() {
		ll_bottom_bar.setVisibility(View.INVISIBLE);
	}

	private void showBottomBar() {
		ll_bottom_bar.setVisibility(View.VISIBLE);
	}

	private void loadPictures(int start, int limit) {
		new LoadPicturesTask(start, limit).execute();
	}

	/**
	 * Fetches one page of pictures off the UI thread and passes a non-empty result on to the
	 * tag-point step.
	 */
	protected class LoadPicturesTask extends
			AsyncTask<Void, Void, List<Picture>> {
		int start;
		int limit;

		public LoadPicturesTask(int start, int limit) {
			super();
			this.start = start;
			this.limit = limit;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar shows only for the first load or a reload, not for a follow-up
			// page.
			ll_index_click_reload.setVisibility(View.GONE);
			if (!isLoadingMore)
				pb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Picture> doInBackground(Void... params) {

			// Only start changes between requests; the other query values are fixed, apart from
			// the city id taken from UtilsVar.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", APPConfiguration.Network.ActionCommand.SEARCHPIC);
			map.put("limit", "20");
			map.put("start", String.valueOf(start));
			map.put("sortid", "20");
			map.put("casestyle", "0");
			map.put("casepictypeid", "0");
			map.put("cityid", UtilsVar.LOCATION_CITY_ID);
			try {
				// Any failure yields null, which onPostExecute treats the same as an empty page.
				return HttpApi.getListByPullXml(map, "pic", Picture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		};

		@Override
		protected void onPostExecute(List<Picture> pictureList) {
			super.onPostExecute(pictureList);
			try {
				// An empty follow-up page only clears the flag, so the next page selection can try
				// again. An empty first load shows the reload prompt instead.
				if (pictureList == null || pictureList.size() <= 0) {
					if (isLoadingMore == true)
						isLoadingMore = false;
					else
						ll_index_click_reload.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					return;
				}

				// The cast expects HttpApi to return an ArrayList; any exception from here on is
				// caught and printed, and the page is dropped.
				getPointList((ArrayList<Picture>) pictureList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the page's ids with commas and no trailing comma: for example, 11, 12 and 13 become
	 * "11,12,13". The current isLoadingMore value is then handed to GetPointTask.
	 */
	private void getPointList(ArrayList<Picture> pictureList) {
		int i = 0;
		StringBuilder picids = new StringBuilder();
		for (Picture picture : pictureList) {
			if (i == pictureList.size() - 1) {
				picids.append(picture.picid);
			} else {
				picids.append(picture.picid + ",");
			}
			i++;
		}
		String picIdsStr = picids.toString();
		if (!StringUtils.isNullOrEmpty(picIdsStr)) {
			StringUtils.getSubString(picIdsStr, picids.toString()
					.length() - 2);
		}
		getPointList(picids.toString(), pictureList,
				isLoadingMore);
	}

	private void getPointList(String picids, ArrayList<Picture> pictureList,
			boolean isLoadingMore) {
		new GetPointTask(picids, pictureList, isLoadingMore).execute();
	}

	/**
	 * Fetches tag points for the page's ids. A failed or null response still lays the pictures
	 * out, just without tags.
	 */
	private class GetPointTask extends AsyncTask<Void, Void, String> {

		public String picids;
		public ArrayList<Picture> pictureList;
		public boolean isLoadingMore;

		public GetPointTask(String picids, ArrayList<Picture> pictureList,
				boolean isLoadingMore) {
			super();
			this.picids = picids;
			this.pictureList = pictureList;
			this.isLoadingMore = isLoadingMore;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", APPConfiguration.Network.ActionCommand.GETPOINTLIST);
			map.put("picids", picids);
			try {
				return HttpApi.getString(map);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<PicturePoint> picTagList = XmlParserManager
							.getBeanList(result, "point", PicturePoint.class);
					if (picTagList != null) {
						setPicTagPoints(pictureList, picTagList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The page is laid out whatever the point request returned.
			setLoaingLayout(pictureList, isLoadingMore);
			super.onPostExecute(result);
			// This runs after setLoaingLayout has read isFirstRequest as true, so the hint and
			// auto-advance start once before the flag is cleared here.
			if (isFirstRequest) {
				isFirstRequest = false;
				mApplication.getSolvivoLocationManager().startSendLocationInfo();
				checkForUpdate();
			}
		}
	}

	/**
	 * On the first page, the received list becomes pictures itself, and the adapter holds that
	 * same list. Later pages are added to it and notifyDataSetChanged extends the pager. Only the
	 * first page sets currentPicture and the bottom bar directly; after that onPageSelected does
	 * it.
	 */
	private void setLoaingLayout(ArrayList<Picture> pictureList,
			boolean isLoadingMore) {
		hideLoadingLayer();
		isLoading = false;
		if (pictures == null) {
			pictures = pictureList;
		} else {
			pictures.addAll(pictureList);
		}
		if (pictures != null) {
			if (pagerAdapter == null) {
				pagerAdapter = new PhotoGalleryViewPagerAdapter(
						parentActivity.getApplicationContext(), pictures,
						mHandler, parentActivity);
				viewPager.setAdapter(pagerAdapter);

				currentPicture = pictures.get(0);
				setTheFirstDesignerInfo(currentPicture);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
			if (isFirstRequest) {
				setInitAnimation();
				mHandler.postDelayed(runnale, PHOTO_AUTO_TIME);
			}
		}
		// Written through IndexFragment.this because the parameter of the same name shadows the
		// field.
		IndexFragment.this.isLoadingMore = false;
	}

	/**
	 * Matches points to pictures by picid, and a picture can collect several points. Each match
	 * also copies x, y, size and URL onto the picture, so with two points for one picid the second
	 * one's values remain.
	 */
	private void setPicTagPoints(ArrayList<Picture> pictures,
			ArrayList<PicturePoint> picTagList) {
		for (Picture item : pictures) {
			for (PicturePoint tagItem : picTagList) {
				if (tagItem.picid.equals(item.picid)) {
					if (item.tagList == null) {
						item.tagList = new ArrayList<PicturePoint>();
					}
					setPicTagPoint(item, tagItem);
					item.tagList.add(tagItem);
				}
			}
		}
	}

	private void setPicTagPoint(Picture pictue, PicturePoint tagPicture) {
		if (pictue != null && tagPicture != null) {
			pictue.x = tagPicture.x;
			pictue.y = tagPicture.y;
			pictue.PicHeight = tagPicture.PicHeight;
			pictue.PicWidth = tagPicture.PicWidth;
			pictue.picurl = tagPicture.PicURL;
		}
	}

	/**
	 * greenrobot EventBus calls onEvent on subscribers. Every event first stops auto-advance and
	 * closes the hint for good, then handles its action.
	 */
	public void onEvent(IndexFragmentEvent event) {
		if (event != null) {
			int action = event.getAction();
			mHandler.removeCallbacks(runnale);
			rl_animation_layer.setVisibility(View.GONE);
			animIsClose = true;
			switch (action) {
			case MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM:
				showBottomBar();
				MemoryCache.BottomBarVisible = true;
				break;
			case MessageEvent.EventAction.ADD_TO_IDEABOOK:
				addToIdeabook();
				break;
			case MessageEvent.EventAction.SHARE_PIC:
				sharePicture();
				break;
			}
		}
	}

	/**
	 * The collect fragment gets the current picture before the login check. When logged out, it
	 * opens only after login succeeds and the login screen is popped.
	 */
	private void addToIdeabook() {
		Analytics.trackEvent("搜房家居-2.2.0-首页", "点击", "采集到灵感专辑", 1);
		if (collectFragment == null) {
			collectFragment = new CollectIdeabookFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("picture", currentPicture);
			collectFragment.setArguments(arguments);
		} else {
			collectFragment.getArguments().putSerializable("picture",
					currentPicture);
		}
		boolean isLoginState = mApplication.getLoginState();
		if (!isLoginState) {
			if (loginFragment == null) {
				loginFragment = new LoginFragment();

			}
			loginFragment
					.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {

						@Override
						public void onLoginSuccessed() {

							parentActivity.backFragment();
							parentActivity.startFragmentBottomAnimation(
									collectFragment, true);
						}
					});

			parentActivity.startFragment(loginFragment, true);
		} else {
			parentActivity.startFragment(collectFragment, true);
		}
	}

	private void sharePicture() {
		Analytics.trackEvent("搜房家居-2.2.0-首页", "点击", "分享", 1);
		sharePoupupWindow = new SharePoupupWindow(parentActivity
				.getApplicationContext(), new OnShareButtonClick());
		sharePoupupWindow.showAtLocation(rt_viewpager_container,
				Gravity.CENTER, 0, 0);
		sharePoupupWindow.update();
	}

	/**
	 * The hint layer is shown only after a first load or a reload, not after a follow-up page.
	 */
	private void hideLoadingLayer() {
		pb_loading.setVisibility(View.GONE);
		if (isLoadingMore == false)
			rl_animation_layer.setVisibility(View.VISIBLE);
		ll_index_click_reload.setVisibility(View.GONE);
	};

	/**
	 * Runs when mHandler gets arg1 0. While the bar is not GONE, it flips tag visibility on the
	 * current page and flips the bottom bar and header together. The shared flags are kept in
	 * MemoryCache.
	 */
	private void toggleHeadBottomVisible() {
		Analytics.trackEvent("搜房家居-2.2.0-首页", "点击", "点击图片", 1);
		if (ll_bottom_bar.getVisibility() != View.GONE) {
			if (MemoryCache.tagVisible) {
				if (pagerAdapter.getCurrentView() != null) {
					pagerAdapter.getCurrentView().setTagVisibility(false);
					MemoryCache.tagVisible = false;
				}
			} else {
				if (pagerAdapter.getCurrentView() != null) {
					pagerAdapter.getCurrentView().setTagVisibility(true);
					MemoryCache.tagVisible = true;
				}
			}

			if (!MemoryCache.BottomBarVisible) {
				showBottomBar();
				EventBus.getDefault().post(
						new MessageEvent(MessageEvent.EventAction.SHOW_HEADER_BAR));
				requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_SHOW_TITLEBAR);
				MemoryCache.BottomBarVisible = true;
			} else if (MemoryCache.BottomBarVisible) {
				hideBottomBar();
				EventBus.getDefault().post(
						new MessageEvent(MessageEvent.EventAction.HIDE_HEADER_BAR));
				requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_HIDE_TITLEBAR);
				MemoryCache.BottomBarVisible = false;
			}

		}

	}

	/**
	 * Advanced by one on each auto-advance step; the pager is moved to this index.
	 */
	int pageIndex = 0;
	/**
	 * Reschedules itself every PHOTO_AUTO_TIME until removed in onClick, onPause or onEvent.
	 */
	Runnable runnale = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null) {
				pageIndex++;
				viewPager.setCurrentItem(pageIndex);
				if (mHandler != null) {
					mHandler.postDelayed(this, PHOTO_AUTO_TIME);
				}
			}
		}
	};

	/**
	 * Passed to the adapter as well as hosting the timer. Messages with arg1 0 toggle the bars;
	 * all other values are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int arg = msg.arg1;
			switch (arg) {
			case 0:
				toggleHeadBottomVisible();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The hint is replayed after a rotation, unless animIsClose is already set.
		restViewPager();// 重置viewpager;
		setInitAnimation();
		onOrientationChange();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Setting the same adapter again rebuilds the pages for the new size. The pager then returns
	 * to curSelcIndex and reapplies tag visibility. Nothing happens before the first page has
	 * loaded.
	 */
	private void restViewPager() {
		if (pagerAdapter == null || pictures == null) {
			return;
		}

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curSelcIndex);
		if (MemoryCache.tagVisible) {
			if (pagerAdapter.getCurrentView() != null) {
				pagerAdapter.getCurrentView().setTagVisibility(true);
			}
		} else {
			if (pagerAdapter.getCurrentView() != null) {
				pagerAdapter.getCurrentView().setTagVisibility(false);
			}
		}
	}

	/**
	 * Places the hint at 5/8 of the screen width, 60dp above the vertical middle, and turns tags
	 * on in both orientations. For example, with maxLength 1920 and minLength 1080, landscape
	 * gives a left margin of 1200 and a top of 540 minus 60dp. Portrait gives 675 and 960 minus
	 * 60dp.
	 */
	private void onOrientationChange() {
		int orientation = parentActivity.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MemoryCache.tagVisible = true;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(
					SFJApplication.getInstance().maxLength * 5 / 8,
					SFJApplication.getInstance().minLength / 2
							- DensityUtil.dip2px(parentActivity, 60), 0, 0);
			iv_prompt.setLayoutParams(lp);
			ll_bottom_bar.setVisibility(View.GONE);
			tv_big_pic.setVisibility(View.INVISIBLE);
			requestWindowScrrenFeature(MessageEvent.EventAction.ORIENTATION_LANDSCAPE);
		} else {
			MemoryCache.tagVisible = true;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(
					SFJApplication.getInstance().minLength * 5 / 8,
					SFJApplication.getInstance().maxLength / 2
							- DensityUtil.dip2px(parentActivity, 60), 0, 0);
			iv_prompt.setLayoutParams(lp);
			showBottomBar();
			MemoryCache.BottomBarVisible = true;
			EventBus.getDefault().post(
					new MessageEvent(MessageEvent.EventAction.SHOW_HEADER_BAR));
			tv_big_pic.setVisibility(View.VISIBLE);
			requestWindowScrrenFeature(MessageEvent.EventAction.ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onResume() {
		// Allows sensor rotation again, and restores the header, bar and touch listener. It also
		// sets the page flag that the fling check compares against.
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		onOrientationChange();
		EventBus.getDefault().post(
				new MessageEvent(MessageEvent.EventAction.SHOW_HEADER_BAR));
		showBottomBar();
		MemoryCache.BottomBarVisible = true;
		parentActivity.registerMyTouchListener(mytouchListener);
		parentActivity.setCurrentPageTAGFlagForPicture("IndexFragment");
		if (!isLoading) {
			setInitAnimation();
		}
		if (pagerAdapter != null && pictures != null) {
			if (pagerAdapter.getCurrentView() != null) {
				pagerAdapter.getCurrentView().isClickable = true;
			}
		}
		super.onResume();
	}

	/**
	 * Keeps currentPicture and the bottom bar in step with the pager, and starts the next page
	 * before the end is reached.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Analytics.trackEvent("搜房家居-2.2.0-首页", "滑动", "左右滑动浏览图片", 1);
			curSelcIndex = position;
			currentPicture = pictures.get(curSelcIndex);
			if (currentPicture != null) {
				setBottomDesignerInfo(currentPicture);
			}
			// Fewer than 11 pictures left triggers the next load. For example, with 20 loaded,
			// selecting index 10 leaves 10 and loads from start 20, while index 9 leaves 11 and
			// waits.
			if (pictures.size() - curSelcIndex < 11 && isLoadingMore == false) {
				isLoadingMore = true;
				start = pictures.size();
				loadPictures(start, limit);
			}
			if (MemoryCache.tagVisible) {
				if (pagerAdapter.getCurrentLoadZoomImageView(position) != null) {
					pagerAdapter.getCurrentLoadZoomImageView(position)
							.setTagVisibility(true);
				}
			} else {
				if (pagerAdapter.getCurrentLoadZoomImageView(position) != null) {
					pagerAdapter.getCurrentLoadZoomImageView(position)
							.setTagVisibility(false);
				}
			}
			pagerAdapter.clearLoadView(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};
	/**
	 * Last selected page; restViewPager returns the pager to it after rebuilding.
	 */
	int curSelcIndex = 0;
}
