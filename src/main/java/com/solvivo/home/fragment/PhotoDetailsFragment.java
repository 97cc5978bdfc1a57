/*
 * Shows a full-screen, swipeable gallery of decoration pictures with a header, a bottom bar about
 * the picture's designer, tag points over each picture, and actions to collect, share, book or
 * chat. The int argument "from" picks the source: either picture lists passed in the Bundle, or
 * pages of a designer's pictures or of one case fetched through AsyncTasks. Each fetch is followed
 * by a point-list request whose results are merged into the pictures before the ViewPager adapter
 * is built or notified. On every page change the current* fields are copied from the selected
 * entry and the bottom bar is rebuilt from them, and every action reads those fields. Bar and tag
 * visibility is kept in static MemoryCache flags. Adapter messages toggle them through the two
 * Handlers, and rotation, resume and pause reset them.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solvivo.home.model.CasesPicture;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.PhotoDetailsFragmentEvent;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PicturePoint;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.DensityUtil;
import com.solvivo.home.utils.ImageFileCache;
import com.solvivo.home.utils.IntentUtils;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoDetailsFragment extends BaseFragment implements OnClickListener {

	/**
	 * Matched against the activity's current-page tag in onFling, and onResume sets the tag to
	 * this value, so swipe-up previews open only while this page is in front.
	 */
	private static final String TAG = "PhotoDetailsFragment";

	private View view;
	/** 搜索参数 **/
	private String[] arguments;
	/** 图片集合 **/
	private ArrayList<PictureSimp> picList;
	/** 来源页面标识 **/
	private static final int FROM_PHOTO_FRAGMENT = 0;
	/**
	 * Values of the "from" argument. initView, loadDatas, initHeadView, onPageSelected and the
	 * reload listener each branch on them, so a new source needs a case in all of them.
	 */
	private static final int FROM_PHOTOPREDETAIL_FRAGMENT = 1;
	private static final int FROM_MYIDEABOOK = 2;
	private static final int FROM_DESIGNER_CASE = 4;
	private static final int FROM_DESIGNER_SINGLE_CASE = 5;
	private static final int FROM_QUESTION_LIST = 6;
	private static final int FROM_IDEABOOK = 7;
	/**
	 * Index of the picture shown first. It is read from the arguments, and startTheFirstPic and
	 * setDatas use it to pick the entry whose details fill the current* fields.
	 */
	private int position = 0;
	/** 视图切换容器 **/
	private XViewPager viewPager;
	private PhotoGalleryViewPagerAdapter pagerAdapter;
	/** 底部设计师信息 **/
	private LinearLayout rbttombarLayout;
	private LinearLayout ll_picture_info, ll_appointment, ll_online_consulting, ll_designer_info;
	private TextView tv_designer_name;
	private TextView tv_designer_company;
	private TextView tv_designer_praise;
	private ImageView iv_bottom_designer_icon;
	/** 设计师详情页 **/
	private DesignerDetailsFragment designerDetailsFragment;
	private PhotoPreDetailsFragment preFragment;
	/** 分享弹出框 **/
	private SharePoupupWindow sharePoupupWindow;
	/** 头部信息 **/
	private View headView;
	private TextView tv_back, tv_location;
	private LinearLayout ll_head_addtoideabook, ll_head_share;
	private RelativeLayout rl_header_back;
	/** 当前页面显示图片 **/
	private Picture currentPicture;
	private PictureSimp currentPictureFromPreview;
	/**
	 * Index of the selected page, updated in onPageSelected. It drives the counter text and the
	 * paging thresholds, and re-selects the page after rotation.
	 */
	int curSelcIndex = 0;

	private CollectIdeabookFragment collectFragment;
	private AppointFragment appointFragment;

	// 设计师信息
	private String designerMemberLogo;
	private String currentPicDesignerLogoUrl;
	private String designerName;
	private String currentSolvivoName;
	private String currentPicRealName;
	private String designerCompanyName;
	private String designerPjScore;
	private String currentPicDesignerPjScore;
	private String currentPicDesignerName;
	private String currentPicDesignerCompany;
	private String currentDesignerOnlineState;
	private String designerSolvivoId;
	private String designerSolvivoName;
	private String currentPicDesignerPhoneNumber;
	private String designerPhoneNumber;
	private String currentSolvivoId;
	private String currentPicId;
	private String currentPicDescription;
	private String currentPicShareUrl;
	private String currentPicUrl;

	/** 分享弹出框分享布局 **/
	private RelativeLayout frame;

	/** 设计师案例图片 **/
	private ArrayList<Picture> pictures;

	/** 设计师id **/
	private String solvivoId;
	/** 图片总数 **/
	private int picCount;

	private String caseId;

	private LinearLayout ll_click_reload;
	private ProgressBar pb_photo_detail;

	/** 常量 **/
	private final int CITY_ID = 0, SORT_ID = 1, ROOM_ID = 2, HOME_ID = 3,
			PAGE_NUMBER = 4;

	/**
	 * Recognises the swipe-up gesture. It only sees events that mytouchListener forwards while the
	 * page is resumed.
	 */
	private GestureDetector gd;
	/**
	 * Screen size read once in initView; a width above the height is treated as landscape.
	 */
	private int scrrenW, screenH;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private LoginFragment loginFragment;

	/**
	 * Source code taken from the "from" argument; nothing changes it after initView.
	 */
	private int from_fragment;
	/**
	 * Designer-type code copied from the current picture. "2" enables the designer details link,
	 * "1" and "2" pick the name sent to appointments and chat, and "3" hides the bottom bar and
	 * blocks swipe previews.
	 */
	private String isDesigner = "0";

	/**
	 * Returned by getScrrenOrientation; onResume and onPause overwrite it with the orientation
	 * they request.
	 */
	public int screenOrientation = 10;
	/**
	 * Count of extra designer pages requested. Each request starts at ++pageNumbers * 20, and a
	 * failed request decrements it so the next attempt asks for the same start.
	 */
	private int pageNumbers = 0;
	/**
	 * Set while a next-page request is in flight so onPageSelected does not start another. The
	 * tasks and GetPointTask clear it once the page is appended or the request fails.
	 */
	private boolean isLoading = false;
	/**
	 * Gate for swipe previews, checked in setPreviewArguments; onResume sets it back to true.
	 */
	private boolean isClickable = true;
	private BaseFragmentActivity.MyTouchListener mytouchListener;

	/** 底部设计师信息点击 **/
	OnClickListener designerInfoClickListener;
	/**
	 * Count of 20-picture pages already in picList for the list source. The next page starts at
	 * currentPageIndex * 20, and GetPointTask increments it after appending.
	 */
	private int currentPageIndex;

	final String SHARE_CONTENT = "我在【示例应用】发现这张装修效果图，很喜欢，分享给大家http://photos.example/album/";
	final String SHARE_SUBJECT = "来自示例应用装修效果图的分享";

	@Override
	protected int getWindowScrrenFeature() {
		return Window.FEATURE_NO_TITLE;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the header lazily when the base class asks for it before initView has run; initView
	 * inflates a fresh one in any case.
	 */
	@Override
	protected View getHeadView() {
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public int getScrrenOrientation() {
		return screenOrientation;
	}

	/**
	 * Reads the source-specific arguments, sets up the pager and header, then starts loading.
	 * loadDatas comes after initHeadView because the synchronous setDatas path writes to
	 * tv_location and the header buttons.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		position = 0;
		curSelcIndex = 0;
		view = inflater.inflate(R.layout.photodetails_layout, container, false);
		frame = (RelativeLayout) view.findViewById(R.id.RtviewpagerContainer);
		// The pager is created in code and inserted at index 0 of its container, so it lies
		// beneath every other child of that container.
		viewPager = new XViewPager(getActivity().getApplicationContext());
		viewPager.setOffscreenPageLimit(1);
		frame.addView(viewPager, 0);
		ll_click_reload = (LinearLayout) view
				.findViewById(R.id.ll_click_reload);
		pb_photo_detail = (ProgressBar) view
				.findViewById(R.id.pb_photo_detail);
		tv_designer_name = (TextView) view.findViewById(R.id.tv_designer_name);
		tv_designer_company = (TextView) view
				.findViewById(R.id.tv_designer_company);
		tv_designer_praise = (TextView) view
				.findViewById(R.id.tv_designer_praise);
		iv_bottom_designer_icon = (ImageView) view
				.findViewById(R.id.iv_bottom_designer_icon);
		ll_online_consulting = (LinearLayout) view
				.findViewById(R.id.ll_online_consulting);
		ll_appointment = (LinearLayout) view.findViewById(R.id.ll_appointment);
		ll_designer_info = (LinearLayout) view
				.findViewById(R.id.ll_designer_info);
		initPageLoadLayer(view);

		ll_picture_info = (LinearLayout) view
				.findViewById(R.id.ll_picture_info);
		rbttombarLayout = (LinearLayout) view.findViewById(R.id.rbottombar);
		// Both bars start visible. setBottomDesignerInfos and toggleHeadBottomVisible read these
		// static flags later.
		MemoryCache.HeadBarVisible = true;
		MemoryCache.BottomBarVisible = true;
		Bundle args = getArguments();
		// Each source passes its data under different keys, used as spelled here. The list source
		// also overrides position with position_index and brings the page index and total count
		// needed for paging.
		from_fragment = args.getInt("from");
		position = args.getInt("position");
		if (from_fragment == FROM_PHOTO_FRAGMENT) {
			arguments = args.getStringArray("arguments");
			picList = args.getParcelableArrayList("PictureSimpList");
			position = args.getInt("position_index");
			currentPageIndex = args.getInt("page_index");
			picCount = args.getInt("pic_count");
		} else if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
				|| from_fragment == FROM_MYIDEABOOK
				|| from_fragment == FROM_QUESTION_LIST
				|| from_fragment == FROM_IDEABOOK) {
			picList = args.getParcelableArrayList("PictrueSimpList");
		} else if (from_fragment == FROM_DESIGNER_CASE) {
			// Designer sources carry the designer's details. getPictureFromCasePicList copies them
			// onto each case picture, and setDesignerAllCaseLayout copies the company name onto
			// each picture.
			solvivoId = args.getString("soufunid");
			designerName = args.getString("designername");
			designerCompanyName = args.getString("designercompany");
			designerPjScore = args.getString("designerpjscore");
			designerMemberLogo = args.getString("designermemberlogo");
			designerSolvivoId = args.getString("designersoufunid");
			designerSolvivoName = args.getString("designersoufunname");
			isDesigner = args.getString("isdesigner");
			designerPhoneNumber=args.getString("call");
		} else if (from_fragment == FROM_DESIGNER_SINGLE_CASE) {
			caseId = args.getString("caseid");
			designerName = args.getString("designername");
			designerCompanyName = args.getString("designercompany");
			designerPjScore = args.getString("designerpjscore");
			designerMemberLogo = args.getString("designermemberlogo");
			designerSolvivoId = args.getString("designersoufunid");
			designerSolvivoName = args.getString("designersoufunname");
			isDesigner = args.getString("isdesigner");
			designerPhoneNumber=args.getString("call");
		}

		// Registration lets onEvent receive posted PhotoDetailsFragmentEvent objects; the check
		// avoids a second registration when the view is created again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 得到屏幕宽高
		scrrenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		// Starting in landscape hides the bottom bar and asks for the landscape window feature 500
		// ms later through mHandler.
		if (scrrenW > screenH) {
			MemoryCache.CurActivityIsOrientationLandscape = true;
			rbttombarLayout.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					requestWindowScrrenFeature(MessageEvent.EventAction.ORIENTATION_LANDSCAPE);
				}
			}, 500);
		} else {
			MemoryCache.CurActivityIsOrientationLandscape = false;
		}
		initHeadView(inflater);
		loadDatas();

		setListener();
		Analytics.showPageView("搜房家居-2.2.0-美图大图页");
		UtilsLog.e("picid", "PhotoDetailsFragment");
		return view;
	}

	/**
	 * Called by EventBus with the posted event. The action code selects showing both bars,
	 * collecting or sharing, and any other code does nothing.
	 */
	public void onEvent(PhotoDetailsFragmentEvent event) {
		if(event!=null){
			int action = event.getAction();
			switch (action) {
			// 此处处理EventBus事件 3000 3001 3002自定义常量
			case MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM:
				// 显示头部栏和底部菜单
				showHeadBarAndBottomMenu();
				break;
			case MessageEvent.EventAction.ADD_TO_IDEABOOK:
				// 采集到灵感专辑
				addToIdeabook();
				break;
			case MessageEvent.EventAction.SHARE_PIC:
				// 分享
				sharePicture();
				break;
	
			default:
				break;
			}
		}
		
	}

	/**
	 * Shows both bars and, when a page view exists, turns its tags on and records that in
	 * MemoryCache.tagVisible. The bottom bar still stays hidden in the cases showBottomBar
	 * excludes.
	 */
	private void showHeadBarAndBottomMenu() {
		showBottomBar();
		showHeaderBar();
		if (pagerAdapter != null && (pictures != null || picList != null)
				&& pagerAdapter.getCurrentView() != null) {
			pagerAdapter.getCurrentView().setTagVisibility(true);
			MemoryCache.tagVisible = true;
		}
	}

	/**
	 * The collect page is created once; after that only its Bundle is updated with the current
	 * picture, so it receives the picture on screen. A logged-out user goes through the login page
	 * first, and its success callback pops the login page and opens the collect page with the
	 * bottom animation.
	 */
	private void addToIdeabook() {
		Analytics.trackEvent("搜房家居-2.2.0-美图大图", "点击", "采集到灵感专辑", 1);
		if (collectFragment == null) {
			collectFragment = new CollectIdeabookFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("picture", currentPicture);
			arguments.putSerializable("picSimp", currentPictureFromPreview);
			collectFragment.setArguments(arguments);
		} else {
			collectFragment.getArguments().putSerializable("picture",
					currentPicture);
			collectFragment.getArguments().putSerializable("picSimp",
					currentPictureFromPreview);
		}
		boolean loginState = mApplication.getLoginState();
		if (!loginState) {
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
			}
			loginFragment
					.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {
						@Override
						public void onLoginSuccessed() {
							parentActivity.backFragment();
							parentActivity
									.startFragmentBottomAnimation(
											collectFragment, true);
						}
					});
			parentActivity.startFragment(loginFragment, true);
		} else {
			parentActivity.startFragment(collectFragment, true);
		}
	}

	/**
	 * A new share popup is built on each call and centred on the pager container;
	 * OnShareButtonClick handles its buttons.
	 */
	private void sharePicture() {
		Analytics.trackEvent("搜房家居-2.2.0-美图大图", "点击", "分享", 1);
		sharePoupupWindow = new SharePoupupWindow(
				parentActivity.getApplicationContext(),
				new OnShareButtonClick());
		sharePoupupWindow.showAtLocation(frame, Gravity.CENTER, 0, 0);
		sharePoupupWindow.update();
	}

	/**
	 * Inflates the header and sets the back-button text for each source; the list and question
	 * sources keep the layout's own text here.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.header_new_photodetails, null);
		tv_back = (TextView) headView.findViewById(R.id.tv_back);
		tv_location = (TextView) headView.findViewById(R.id.tv_location);
		ll_head_addtoideabook = (LinearLayout) headView
				.findViewById(R.id.ll_head_addtoideabook);
		ll_head_share = (LinearLayout) headView.findViewById(R.id.ll_head_share);
		rl_header_back = (RelativeLayout) headView
				.findViewById(R.id.rl_header_back);

		if (from_fragment == FROM_MYIDEABOOK) {
			tv_back.setText("我的专辑");
			tv_location.setVisibility(View.GONE);
		}
		if (from_fragment == FROM_DESIGNER_CASE
				|| from_fragment == FROM_DESIGNER_SINGLE_CASE) {
			tv_back.setText("设计师主页");
		}
		if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT) {
			tv_back.setText("返回");
		}
		if (from_fragment == FROM_IDEABOOK) {
			tv_back.setText("阅读");
		}

		ll_head_addtoideabook.setOnClickListener(this);
		ll_head_share.setOnClickListener(this);

	}

	// 加载数据
	private void loadDatas() {
		// The list source is shown at once, while the preview, ideabook and question sources fetch
		// tag points first. Designer sources fetch their first 20 pictures from the server.
		if (from_fragment == FROM_PHOTO_FRAGMENT) {
			setDatas(picList);
		} else if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
				|| from_fragment == FROM_MYIDEABOOK
				|| from_fragment == FROM_QUESTION_LIST
				|| from_fragment == FROM_IDEABOOK) {
			setDatas(picList, false);
		} else if (from_fragment == FROM_DESIGNER_CASE) {
			loadPicturesAboutDesignerCase("0", "20", false);
		} else if (from_fragment == FROM_DESIGNER_SINGLE_CASE) {
			loadSingleDesignerCase("0", "20", false);
		}
	}

	/**
	 * Used only by the reload button for the list source, with the page size taken from
	 * arguments[PAGE_NUMBER].
	 */
	private void loadPictures(String start, String number, boolean isMore) {
		LoadPictureTask loadPictureTask = new LoadPictureTask(start, number,
				isMore);
		loadPictureTask.execute();
	}

	private void loadPicturesAboutDesignerCase(String start, String number,
			boolean isMore) {
		LoadPicturesAboutDesignerCase loadPictureTask = new LoadPicturesAboutDesignerCase(
				start, number, isMore);
		loadPictureTask.execute();
	}

	/**
	 * Joins the picture ids with commas, so ids 11, 12 and 13 give "11,12,13", and then requests
	 * their tag points. An empty list still sends a request, with an empty id string.
	 */
	private void getPointListAboutDesigner(List<Picture> pictures,
			boolean isMore) {
		StringBuilder pointSb = new StringBuilder();
		for (int i = 0; i < pictures.size(); i++) {
			if (i == pictures.size() - 1) {
				pointSb.append(pictures.get(i).picid);
			} else {
				pointSb.append(pictures.get(i).picid + ",");
			}
		}
		if (!StringUtils.isNullOrEmpty(pointSb.toString())) {
			StringUtils.getSubString(pointSb.toString(),
					pointSb.toString().length() - 2);
		}
		getPointList(pointSb.toString(), isMore, pictures);
	}

	/** 获取打点标签数据 **/
	private void getPointList(String points, boolean isMore,
			List<Picture> pictures) {
		new GetPointAboutDesignerTask(points, isMore, pictures).execute();
	}

	/** 遍历打点信息，赋值给对应图片 **/
	private void setPicTagPointsAboutDesigner(ArrayList<Picture> pics,
			ArrayList<PicturePoint> tagPoints) {
		// Checks every point against every picture. Each match is appended to the picture's
		// tagList and also copies its position, size and url onto the picture, so when several
		// points match, the last one's values remain.
		for (Picture item : pics) {
			for (PicturePoint tagItem : tagPoints) {
				if (tagItem.picid.equals(item.picid)) {
					if (item.tagList == null) {
						item.tagList = new ArrayList<PicturePoint>();
					}
					setPicTagPointAboutDesigner(item, tagItem);
					item.tagList.add(tagItem);
				}
			}
		}
	}

	/**
	 * Returns without change when either argument is null.
	 */
	private void setPicTagPointAboutDesigner(Picture pic, PicturePoint tagPic) {
		if (pic == null || tagPic == null) {
			return;
		}
		pic.x = tagPic.x;
		pic.y = tagPic.y;
		pic.PicHeight = tagPic.PicHeight;
		pic.PicWidth = tagPic.PicWidth;
		pic.picurl = tagPic.PicURL;
	}

	/**
	 * Fetches tag points for a batch of designer pictures, merges them in onPostExecute, then
	 * builds or extends the pager. The layout step runs even when the request or parse fails, so
	 * the pictures still show, without tags.
	 */
	private class GetPointAboutDesignerTask extends AsyncTask<Void, Void, String> {

		public String points;
		public List<Picture> pictureListAboutDesigner;
		public boolean isMore;

		public GetPointAboutDesignerTask(String points, boolean isMore,
				List<Picture> pictureListAboutDesigner) {
			super();
			this.points = points;
			this.pictureListAboutDesigner = pictureListAboutDesigner;
			this.isMore = isMore;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> pointParams = new HashMap<String, String>();
			pointParams.put("messagename",
					APPConfiguration.Network.ActionCommand.GETPOINTLIST);
			pointParams.put("picids", points);
			String pointJson = null;
			try {
				pointJson = HttpApi.getString(pointParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pointJson;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					List<PicturePoint> picTagList = XmlParserManager
							.getBeanList(result, "point", PicturePoint.class);
					if (picTagList != null) {
						setPicTagPointsAboutDesigner(
								(ArrayList<Picture>) pictureListAboutDesigner,
								(ArrayList<PicturePoint>) picTagList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 添加打点数据后再显示
			if (from_fragment == FROM_DESIGNER_CASE) {
				// The all-cases layout receives the batch to store; the single-case layout works
				// on pictures, which LoadSingleDesignerCase has already filled.
				setDesignerAllCaseLayout(isMore,
						(ArrayList<Picture>) pictureListAboutDesigner);
			} else if (from_fragment == FROM_DESIGNER_SINGLE_CASE) {
				setDesignerSingleCaseLayout(isMore);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Creates a new adapter on every call, for the first page and for later ones, since pictures
	 * already holds any appended batch.
	 */
	private void setDesignerSingleCaseLayout(boolean isMore) {
		ll_click_reload.setVisibility(View.GONE);
		pb_photo_detail.setVisibility(View.GONE);
		// The counter shows the selected index against the server total, so index 4 of 37 reads
		// "5/37".
		tv_location.setText(String.valueOf(curSelcIndex + 1) + "/"
				+ String.valueOf(picCount));
		if (pictures != null && !pictures.isEmpty()) {
			pagerAdapter = new PhotoGalleryViewPagerAdapter(parentActivity,
					pictures, mHandler, parentActivity);
			viewPager.setAdapter(pagerAdapter);
			// After a later page the selected index is set again on the new adapter when it lies
			// within the last 30 items. The first page selects position and fills the bottom bar.
			if (isMore) {
				if (curSelcIndex >= pagerAdapter.getCount() - 30) {
					viewPager.setCurrentItem(curSelcIndex);
					if (curSelcIndex < pagerAdapter.getCount() - 30) {
						viewPager.setCurrentItem(curSelcIndex);
					}
				}
				isLoading = false;
			} else {
				viewPager.setCurrentItem(position);
				startTheFirstPic();
			}
		}
	}

	/**
	 * Stores or appends the batch and stamps the designer's company name on every picture. It then
	 * notifies the existing adapter for a later page, or creates one and selects position for the
	 * first page. An empty result returns before any adapter is set.
	 */
	private void setDesignerAllCaseLayout(boolean isMore,
			List<Picture> morePictureList) {
		ll_click_reload.setVisibility(View.GONE);
		pb_photo_detail.setVisibility(View.GONE);
		// A zero total hides the counter rather than showing "1/0".
		if (picCount == 0) {
			tv_location.setVisibility(View.INVISIBLE);
		} else {
			tv_location.setVisibility(View.VISIBLE);
			tv_location.setText(String.valueOf(curSelcIndex + 1) + "/"
					+ String.valueOf(picCount));
		}
		if (isMore) {
			if (pictures != null) {
				pictures.addAll((ArrayList<Picture>) morePictureList);
			}
		} else {
			pictures = (ArrayList<Picture>) morePictureList;
		}
		if (pictures == null || pictures.size() <= 0) {
			return;
		}
		for (Picture item : pictures) {
			item.CompanyName = designerCompanyName;
		}
		if (isMore) {
			pagerAdapter.notifyDataSetChanged();
			isLoading = false;
		} else {
			pagerAdapter = new PhotoGalleryViewPagerAdapter(
					parentActivity.getApplicationContext(), pictures, mHandler,
					parentActivity);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(position);
			startTheFirstPic();
		}
	}

	private void loadSingleDesignerCase(String start, String number,
			boolean isMore) {
		new LoadSingleDesignerCase(start, number, isMore).execute();
	}

	/**
	 * Fetches one page of search results using the filters in arguments, indexed by the CITY_ID to
	 * PAGE_NUMBER constants. The first page creates the adapter; later pages append and notify.
	 */
	private class LoadPictureTask extends AsyncTask<Void, Void, QueryResult<Picture>> {

		String start;
		String number;
		boolean isMore;

		public LoadPictureTask(String start, String number, boolean isMore) {
			super();
			this.start = start;
			this.number = number;
			this.isMore = isMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A later page only sets the loading flag; a first page shows the progress bar and
			// hides the reload layer.
			if (isMore) {
				isLoading = true;
			} else {
				pb_photo_detail.setVisibility(View.VISIBLE);
				ll_click_reload.setVisibility(View.GONE);
			}
		}

		@Override
		protected QueryResult<Picture> doInBackground(Void... params) {
			Map<String, String> pictureParams = new HashMap<String, String>();
			pictureParams.put("messagename",
					APPConfiguration.Network.ActionCommand.SEARCHPIC);
			pictureParams.put("limit", number);
			pictureParams.put("start", start);
			pictureParams.put("sortid", arguments[SORT_ID]);
			pictureParams.put("casestyle", arguments[HOME_ID]);
			pictureParams.put("casepictypeid", arguments[ROOM_ID]);
			pictureParams.put("cityid", arguments[CITY_ID]);
			QueryResult<Picture> result = null;
			try {
				result = HttpApi.getQueryResultByPullXml(pictureParams,
						"pic", Picture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<Picture> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					ll_click_reload.setVisibility(View.GONE);
					pb_photo_detail.setVisibility(View.GONE);
					if (isMore) {
						pictures.addAll(result.getList());
					} else {
						pictures = result.getList();
					}
					if (pictures != null) {
						if (isMore) {
							pagerAdapter.notifyDataSetChanged();
							isLoading = false;
						} else {
							pagerAdapter = new PhotoGalleryViewPagerAdapter(
									parentActivity, pictures, mHandler,
									parentActivity);
							viewPager.setAdapter(pagerAdapter);
							viewPager.setCurrentItem(position);
							startTheFirstPic();
						}
					}
				} else {
					// A null result, from a failed request or parse, shows the reload layer so the
					// user can retry.
					isLoading = false;
					if (!isLoading) {
						ll_click_reload.setVisibility(View.VISIBLE);
						pb_photo_detail.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 设计师全部案例图
	private class LoadPicturesAboutDesignerCase extends
			AsyncTask<Void, Void, QueryResult<Picture>> {
		String start;
		String number;
		boolean isMore;

		public LoadPicturesAboutDesignerCase(String start, String number,
				boolean isMore) {
			super();
			this.start = start;
			this.number = number;
			this.isMore = isMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isMore) {
				isLoading = true;
			} else {
				pb_photo_detail.setVisibility(View.VISIBLE);
				ll_click_reload.setVisibility(View.GONE);
			}
		}

		@Override
		protected QueryResult<Picture> doInBackground(Void... params) {
			Map<String, String> pictureParams = new HashMap<String, String>();
			pictureParams.put("messagename",
					APPConfiguration.Network.ActionCommand.RENOVATIONPIC);
			pictureParams.put("limit", number);
			pictureParams.put("start", start);
			pictureParams.put("soufunid", solvivoId);
			QueryResult<Picture> result = null;
			try {
				result = HttpApi.getQueryResultByPullXml(pictureParams,
						"pic", Picture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<Picture> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// count is parsed as the total for the counter and for paging. A non-numeric
					// value throws, the catch below swallows it, and nothing is shown.
					picCount = Integer.valueOf(result.count);
					// Both branches wait for tag points before display. A later page is passed on
					// as its own batch, and setDesignerAllCaseLayout appends it.
					if (isMore) {
						ArrayList<Picture> morePic = result.getList();
						getPointListAboutDesigner(morePic, isMore);
					} else {
						pictures = result.getList();
						getPointListAboutDesigner(pictures, isMore);
					}
				} else {
					// On failure a later page rolls pageNumbers back so the next swipe asks for
					// the same start; a first page shows the reload layer.
					isLoading = false;
					if (isMore) {
						pageNumbers--;
					}
					if (!isMore) {
						ll_click_reload.setVisibility(View.VISIBLE);
						pb_photo_detail.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 单个方案
	protected class LoadSingleDesignerCase extends
			AsyncTask<Void, Void, QueryResult<CasesPicture>> {
		String start;
		String number;
		boolean isMore;

		public LoadSingleDesignerCase(String start, String number,
				boolean isMore) {
			super();
			this.start = start;
			this.number = number;
			this.isMore = isMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isMore) {
				isLoading = true;
			} else {
				pb_photo_detail.setVisibility(View.VISIBLE);
				ll_click_reload.setVisibility(View.GONE);
			}
		}

		/**
		 * Requests the pictures of one case by caseId and parses CasesPicture elements, which are
		 * converted to Picture objects carrying the designer details from the arguments.
		 */
		@Override
		protected QueryResult<CasesPicture> doInBackground(Void... params) {
			Map<String, String> pictureParams = new HashMap<String, String>();
			pictureParams.put("messagename",
					APPConfiguration.Network.ActionCommand.GETPICTURESBYCASEID);
			pictureParams.put("limit", number);
			pictureParams.put("start", start);
			pictureParams.put("caseid", caseId);
			QueryResult<CasesPicture> result = null;
			try {
				result = HttpApi.getQueryResultByPullXml(pictureParams, "CasesPicture",
						CasesPicture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CasesPicture> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// For a single case too, picCount is the server's total for the case.
					picCount = Integer.valueOf(result.count);
					// A later page is appended to pictures and shown at once. Its tag points are
					// then requested, and setDesignerSingleCaseLayout rebuilds the adapter when
					// they return.
					if (isMore) {
						ArrayList<CasesPicture> morePic = result.getList();
						pictures.addAll(getPictureFromCasePicList(morePic));
						pagerAdapter.notifyDataSetChanged();
						getPointListAboutDesigner(
								getPictureFromCasePicList(morePic), isMore);
					} else {
						pictures = getPictureFromCasePicList(result.getList());
						getPointListAboutDesigner(pictures, isMore);
					}
				} else {
					isLoading = false;
					if (isMore) {
						pageNumbers--;
					}
					if (!isMore) {
						ll_click_reload.setVisibility(View.VISIBLE);
						pb_photo_detail.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each case picture to a Picture and fills the designer fields from this fragment's
	 * arguments, so every picture of a case shows the same designer. IsDesigner ends up as the
	 * passed isDesigner value.
	 */
	private ArrayList<Picture> getPictureFromCasePicList(
			ArrayList<CasesPicture> caseList) {
		ArrayList<Picture> picList = new ArrayList<Picture>();
		for (CasesPicture item : caseList) {
			Picture pic = new Picture();
			pic.picid = item.PicID;
			pic.picurl = item.PicUrl;
			pic.Description = item.Description;
			pic.FavariteNumApp = item.FavariteNumApp;
			pic.ShareUrl = item.ShareUrl;
			pic.DesigerName = designerName;
			pic.IsDesigner = "2";
			pic.CompanyName = designerCompanyName;
			pic.pjScore = designerPjScore;
			pic.MemberLogo = designerMemberLogo;
			pic.IsDesigner = isDesigner;
			pic.SolvivoID = designerSolvivoId;
			pic.SolvivoName = designerSolvivoName;
			pic.ExtTel=designerPhoneNumber;
			picList.add(pic);
		}
		return picList;
	}

	/**
	 * 拼接图片id后获取打点数据
	 */
	private void getPointList(List<PictureSimp> pictures) {
		// Same comma join as getPointListAboutDesigner, except that an empty id list sends no
		// request, so nothing is displayed for an empty list.
		StringBuilder pointSb = new StringBuilder();
		for (int i = 0; i < pictures.size(); i++) {
			if (i == pictures.size() - 1) {
				pointSb.append(pictures.get(i).picid);
			} else {
				pointSb.append(pictures.get(i).picid + ",");
			}
		}
		if (!StringUtils.isNullOrEmpty(pointSb.toString())) {
			StringUtils.getSubString(pointSb.toString(),
					pointSb.toString().length() - 2);
			getPointList(pointSb.toString(), pictures);
		}
	}

	private void getPointList(String points, List<PictureSimp> pics) {

		new GetPointTask(points, pics).execute();

	}

	/** 遍历打点信息，赋值给对应图片 **/
	private void setPicTagPoints(ArrayList<PictureSimp> pics,
			ArrayList<PicturePoint> tagPoints) {
		// Same matching as setPicTagPointsAboutDesigner, applied to PictureSimp lists.
		for (PictureSimp item : pics) {
			for (PicturePoint tagItem : tagPoints) {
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

	private void setPicTagPoint(PictureSimp pic, PicturePoint tagPic) {
		if (pic == null || tagPic == null) {
			return;
		}
		pic.x = tagPic.x;
		pic.y = tagPic.y;
		pic.PicHeight = tagPic.PicHeight;
		pic.PicWidth = tagPic.PicWidth;
		pic.picurl = tagPic.PicURL;
	}

	/**
	 * Fetches tag points for PictureSimp lists. For the preview, ideabook and question sources it
	 * tags picList and then builds the pager. For the list source it tags a newly fetched page,
	 * appends it to picList and advances currentPageIndex.
	 */
	private class GetPointTask extends AsyncTask<Void, Void, String> {

		public String points;
		public List<PictureSimp> pics;

		public GetPointTask(String points, List<PictureSimp> pics) {
			super();
			this.points = points;
			this.pics = pics;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> pointParams = new HashMap<String, String>();
			pointParams.put("messagename",
					APPConfiguration.Network.ActionCommand.GETPOINTLIST);
			pointParams.put("picids", points);
			String pointJson = null;
			try {
				pointJson = HttpApi.getString(pointParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pointJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					ArrayList<PicturePoint> picPointList = XmlParserManager
							.getBeanList(result, "point", PicturePoint.class);
					// Preview-type sources tag the field picList, which is the list this task was
					// started with.
					if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
							|| from_fragment == FROM_MYIDEABOOK
							|| from_fragment == FROM_QUESTION_LIST
							|| from_fragment == FROM_IDEABOOK) {
						if (picPointList != null) {
							setPicTagPoints(picList, picPointList);
						}
					} else if (from_fragment == FROM_PHOTO_FRAGMENT) {
						if (pics != null) {
							setPicTagPoints((ArrayList<PictureSimp>) pics, picPointList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 获取打点数据后再加载列表
			if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
					|| from_fragment == FROM_MYIDEABOOK
					|| from_fragment == FROM_QUESTION_LIST
					|| from_fragment == FROM_IDEABOOK) {
				// Both branches below run even when the point request failed, so the pictures
				// still appear, without tags.
				setDatas(picList);
			} else if (from_fragment == FROM_PHOTO_FRAGMENT) {
				// Appending and advancing currentPageIndex together keep the next request's start,
				// currentPageIndex * 20, in line with the size of picList.
				if (pics != null) {
					picList.addAll(pics);
					pagerAdapter.notifyDataSetChanged();
					currentPageIndex++;
					isLoading = false;
				}
			}

		}
	}

	/**
	 * 判断是否从列表页面跳转和底部设计师栏信息加载
	 * */
	private void setDatas(ArrayList<PictureSimp> picSimpList,
			boolean isFromPhotoList) {
		// Chooses between showing the list now and fetching its tag points first; the fetch ends
		// in the single-argument setDatas.
		if (isFromPhotoList) {
			setDatas(picSimpList);
		} else {
			getPointList(picSimpList);
		}
	}

	/**
	 * 单个简版大图视图加载
	 * */
	private void setDatas(ArrayList<PictureSimp> picSimpList) {
		// Shows picSimpList starting at position. The counter reads position+1 over the list size,
		// so position 2 of 10 gives "3/10", and the current* fields are copied from that entry
		// before the adapter is made. position must be a valid index into the list.
		ll_click_reload.setVisibility(View.GONE);
		pb_photo_detail.setVisibility(View.GONE);
		// The collect button is hidden when browsing one's own ideabook; the list source, value 0,
		// hides the counter below.
		if (from_fragment == FROM_MYIDEABOOK) {
			ll_head_addtoideabook.setVisibility(View.INVISIBLE);
		} else {
			tv_location.setVisibility(View.VISIBLE);
		}
		// 如果是以美图形式传递到此页面的则不显示当前计数
		if (from_fragment == 0) {
			tv_location.setVisibility(View.GONE);
		}

		if (from_fragment == FROM_QUESTION_LIST) {
			tv_back.setText("返回");
		}
		tv_location.setText(String.valueOf(position + 1) + "/"
				+ String.valueOf(picSimpList.size()));
		// 记录当前图片信息
		curSelcIndex = position;
		currentPictureFromPreview = picSimpList.get(position);
		currentPicId = picSimpList.get(position).picid;
		currentSolvivoId = picSimpList.get(position).SolvivoID;
		currentSolvivoName = picSimpList.get(position).SolvivoName;

		currentPicDescription = picSimpList.get(position).description;
		currentPicDesignerName = picSimpList.get(position).desigerName;
		currentPicRealName = picSimpList.get(position).RealName;
		currentPicShareUrl = picSimpList.get(position).ShareUrl;
		currentPicUrl = picSimpList.get(position).picurl;
		currentPicDesignerCompany = picSimpList.get(position).companyname;
		currentPicDesignerLogoUrl = picSimpList.get(position).MemberLogo;
		currentPicDesignerPjScore = picSimpList.get(position).pjScore;
		currentPicDesignerPhoneNumber=picSimpList.get(position).ExtTel;
		isDesigner = picSimpList.get(position).IsDesigner;
		this.currentDesignerOnlineState = picSimpList.get(position).isonline;
		// A NullPointerException here, as when the fragment has no activity, is swallowed, and
		// pagerAdapter keeps its previous value.
		try {
			pagerAdapter = new PhotoGalleryViewPagerAdapter(picSimpList,
					getActivity().getApplicationContext(), mHandlerOther,
					parentActivity);
		} catch (NullPointerException e) {

		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		if (picSimpList != null) {
			startTheFirstPic();
		}

	}

	/**
	 * Receives messages from adapters built on Picture lists; arg1 0 toggles the bars and tags,
	 * and other values do nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				toggleHeadBottomVisible();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same handling as mHandler, passed to adapters built on PictureSimp lists.
	 */
	Handler mHandlerOther = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				toggleHeadBottomVisible();
				break;
			default:
				break;
			}
		}

	};

	// 首次加载底部选项信息
	private void startTheFirstPic() {
		// Fills the current* fields from the entry at position in the list the source uses, then
		// builds the bottom bar. Designer sources read pictures and use DesigerName as the real
		// name.
		if (from_fragment == FROM_DESIGNER_CASE
				|| from_fragment == FROM_DESIGNER_SINGLE_CASE) {
			UtilsLog.e("photo", "从设计师页跳过来的" + position);
			currentPicture = pictures.get(position);
			currentPicId = pictures.get(position).picid;
			currentSolvivoId = pictures.get(position).SolvivoID;
			currentSolvivoName = pictures.get(position).SolvivoName;

			currentPicDescription = pictures.get(position).Description;
			currentPicDesignerName = pictures.get(position).DesigerName;
			currentPicRealName = pictures.get(position).DesigerName;
			currentPicShareUrl = pictures.get(position).ShareUrl;
			currentPicUrl = pictures.get(position).picurl;
			currentPicDesignerCompany = pictures.get(position).CompanyName;
			currentPicDesignerLogoUrl = pictures.get(position).MemberLogo;
			currentPicDesignerPjScore = pictures.get(position).pjScore;
			currentPicDesignerPhoneNumber=pictures.get(position).ExtTel;
			currentDesignerOnlineState = pictures.get(position).isonline;
			isDesigner = pictures.get(position).IsDesigner;
		} else if (from_fragment == FROM_PHOTO_FRAGMENT
				|| from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
				|| from_fragment == FROM_QUESTION_LIST
				|| from_fragment == FROM_MYIDEABOOK
				|| from_fragment == FROM_IDEABOOK) {
			currentPictureFromPreview = picList.get(position);
			currentPicId = picList.get(position).picid;
			currentSolvivoId = picList.get(position).SolvivoID;
			currentSolvivoName = picList.get(position).SolvivoName;

			currentPicDescription = picList.get(position).description;
			currentPicDesignerName = picList.get(position).desigerName;
			currentPicRealName = picList.get(position).RealName;
			currentPicShareUrl = picList.get(position).ShareUrl;
			currentPicUrl = picList.get(position).picurl;
			currentPicDesignerCompany = picList.get(position).companyname;
			currentPicDesignerLogoUrl = picList.get(position).MemberLogo;
			currentPicDesignerPjScore = picList.get(position).pjScore;
			currentPicDesignerPhoneNumber=picList.get(position).ExtTel;
			isDesigner = picList.get(position).IsDesigner;
			currentDesignerOnlineState = picList.get(position).isonline;
		}
		setBottomDesignerInfos();
	}

	private void loadPicturesToRight(String start, String number,
			boolean isMore) {
		new LoadPicturesToRightTask(start, number, isMore).execute();
	}

	/**
	 * Fetches the next page of search results as a plain list for the list source. The page is
	 * converted to PictureSimp and handed to the point request, which appends it to picList; a
	 * result with isMore false is not used.
	 */
	protected class LoadPicturesToRightTask extends
			AsyncTask<Void, Void, List<Picture>> {

		String start;
		String number;
		boolean isMore;

		public LoadPicturesToRightTask(String start, String number,
				boolean isMore) {
			super();
			this.start = start;
			this.number = number;
			this.isMore = isMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isMore) {
				isLoading = true;
			}
		}

		@Override
		protected List<Picture> doInBackground(Void... params) {
			Map<String, String> pictureParams = new HashMap<String, String>();
			pictureParams.put("messagename",
					APPConfiguration.Network.ActionCommand.SEARCHPIC);
			pictureParams.put("limit", number);
			pictureParams.put("start", start);
			pictureParams.put("sortid", arguments[SORT_ID]);
			pictureParams.put("casestyle", arguments[HOME_ID]);
			pictureParams.put("casepictypeid", arguments[ROOM_ID]);
			pictureParams.put("cityid", arguments[CITY_ID]);
			List<Picture> result = null;
			try {
				result = HttpApi.getListByPullXml(pictureParams, "pic",
						Picture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Picture> result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (isMore) {
						ArrayList<Picture> morePic = (ArrayList<Picture>) result;
						ArrayList<PictureSimp> picSimpListToLeft;
						picSimpListToLeft = getPicSimpList(morePic);
						getPointList(picSimpListToLeft);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isLoading = false;
				}
			}
			// When a batch is handed to GetPointTask, isLoading stays set until that task appends
			// it; otherwise it is cleared here.
			if (!isMore || result == null || result.isEmpty()) {
				isLoading = false;
			}
		}
	}

	/**
	 * Converts paged Picture results into the PictureSimp form used by picList.
	 */
	private ArrayList<PictureSimp> getPicSimpList(ArrayList<Picture> picList) {
		ArrayList<PictureSimp> picSimpList = new ArrayList<PictureSimp>();
		for (int i = 0; i < picList.size(); i++) {
			PictureSimp picSimp = new PictureSimp();
			picSimp.description = picList.get(i).Description;
			picSimp.desigerName = picList.get(i).DesigerName;
			picSimp.FavariteNumApp = picList.get(i).FavariteNumApp;
			picSimp.picid = picList.get(i).picid;
			picSimp.picurl = picList.get(i).picurl;
			picSimp.ShareUrl = picList.get(i).ShareUrl;
			picSimp.MemberLogo = picList.get(i).MemberLogo;
			picSimp.companyname = picList.get(i).companyname;
			picSimp.pjScore = picList.get(i).pjScore;
			picSimp.IsDesigner = picList.get(i).IsDesigner;
			picSimp.SolvivoID = picList.get(i).SolvivoID;
			picSimp.SolvivoName = picList.get(i).SolvivoName;
			picSimp.isonline = picList.get(i).isonline;
			picSimp.RealName = picList.get(i).RealName;
			picSimp.ExtTel=picList.get(i).ExtTel;
			picSimpList.add(picSimp);
		}
		return picSimpList;
	}

	/**
	 * 设置底部设计师信息 头像/姓名/口碑
	 */
	private void setBottomDesignerInfos() {
		// 0为离线状态，1为正在线
		setOnlineVisibility(currentDesignerOnlineState);
		// 设置设计师详情页信息
		designerInfoClickListener = new OnClickListener() {
			// Rebuilt on each call so that a tap reads the current fields. Only designer type "2"
			// opens the details page, which is created once and afterwards has its Bundle
			// overwritten with the current designer.
			@Override
			public void onClick(View v) {
				if ("2".equals(isDesigner)) {
					if (designerDetailsFragment == null) {
						designerDetailsFragment = new DesignerDetailsFragment();
						Bundle argsToDesigner = new Bundle();
						setDesignerDetailsArguments(argsToDesigner);
						designerDetailsFragment.setArguments(argsToDesigner);
					} else {
						setDesignerDetailsArguments(designerDetailsFragment
								.getArguments());
					}
					parentActivity.startFragment(designerDetailsFragment, true);
				}
			}

			private void setDesignerDetailsArguments(Bundle argsToDesigner) {
				argsToDesigner.putString("dsgId", currentSolvivoId);
				argsToDesigner.putString("from", "PhotoDetailsFragment");
				argsToDesigner
						.putString("call", currentPicDesignerPhoneNumber);
				argsToDesigner.putString("pjscore", currentPicDesignerPjScore);
			}
		};

		// The bottom bar is hidden for type "3" and for the question source. Otherwise it is shown
		// in portrait only if the shared flag says the bars are visible, so a bar hidden by a tap
		// stays hidden on page change.
		if ("3".equals(isDesigner) || from_fragment == FROM_QUESTION_LIST) {
			rbttombarLayout.setVisibility(View.GONE);
		} else {
			if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (MemoryCache.BottomBarVisible) {
					showBottomBar();
				}
			}
			// Name and company are cut through StringUtils.getSubString at 16 and 22 before
			// display.
			tv_designer_name.setText(StringUtils.getSubString(
					currentPicRealName, 16, false));
			tv_designer_company.setText(StringUtils.getSubString(
					currentPicDesignerCompany, 22, false));
			// Praise shows only for a non-empty score that is not zero as a float, so "4.5" shows
			// and "0" or "0.0" hide it. A score that is not a number throws NumberFormatException.
			if (!StringUtils.isNullOrEmpty(currentPicDesignerPjScore)
					&& !(Float.valueOf(currentPicDesignerPjScore.trim())
							.equals(Float.valueOf("0.0")))) {
				if (tv_designer_praise.getVisibility() == View.GONE) {
					tv_designer_praise.setVisibility(View.VISIBLE);
				}
				tv_designer_praise.setText(Html.fromHtml("口碑: "
						+ StringUtils.getColordText(parentActivity
								.getApplicationContext(),
								StringUtils.formatNumber(currentPicDesignerPjScore
										.trim()), R.color.pjScore) + "分"));
			} else {
				tv_designer_praise.setVisibility(View.GONE);
			}
			// The logo is requested at 300 by 300 through the inherited imageLoader, posted to the
			// UI thread.
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {

					imageLoader
							.displayImage(
									StringUtils.getImgPath(
											currentPicDesignerLogoUrl, 300, 300,
											true), iv_bottom_designer_icon,
									imageDisplayOptions);
				}
			});
			iv_bottom_designer_icon.setOnClickListener(designerInfoClickListener);
			ll_designer_info.setOnClickListener(designerInfoClickListener);
		}
		// Both contact buttons get listeners even when the bar is hidden; setOnlineVisibility
		// decides which of them is visible.
		ll_online_consulting.setOnClickListener(this);
		ll_appointment.setOnClickListener(this);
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
	 * -1 and 0 show the appointment button; 1 and every other number show online consulting.
	 */
	private void setOnlineVisibility(int flag) {
		switch (flag) {
		case -1:
			setAppointmentVisible();
			break;
		case 0:
			setAppointmentVisible();
			break;
		case 1:
			setOnlineVisible();
			break;
		default:
			setOnlineVisible();
			break;
		}
	}

	/**
	 * A null or empty state shows online consulting; a non-numeric one throws
	 * NumberFormatException.
	 */
	private void setOnlineVisibility(String state) {
		if (StringUtils.isNullOrEmpty(state)) {
			setOnlineVisible();
		} else {
			setOnlineVisibility(Integer.valueOf(state));
		}
	}

	private void setListener() {
		/** 设置页面切换监听 **/
		onPageChangeListener = new ViewPager.OnPageChangeListener() {

			// Updates the counter and the current* fields for the new page and rebuilds the bottom
			// bar. It asks for more pictures when the page is near the end, then reapplies the
			// shared tag visibility to the new page.
			@Override
			public void onPageSelected(int index) {
				Analytics.trackEvent("搜房家居-2.2.0-美图大图", "滑动", "左右滑动浏览图片",
						1);
				curSelcIndex = index;
				pagerAdapter.clearLoadView(index);
				// 根据跳转传递的参数动态加载
				if (from_fragment == FROM_PHOTO_FRAGMENT) {
					// The list source shows no counter; its paging compares picList.size() with
					// the total picCount.
					tv_location.setVisibility(View.GONE);
					currentPictureFromPreview = picList.get(curSelcIndex);
					if (currentPictureFromPreview != null) {
						currentPicId = currentPictureFromPreview.picid;
						currentSolvivoId = currentPictureFromPreview.SolvivoID;
						currentSolvivoName = currentPictureFromPreview.SolvivoName;
						currentPicDescription = currentPictureFromPreview.description;
						currentPicDesignerName = currentPictureFromPreview.desigerName;
						currentPicRealName = currentPictureFromPreview.RealName;
						currentPicShareUrl = currentPictureFromPreview.ShareUrl;
						currentPicUrl = currentPictureFromPreview.picurl;
						currentPicDesignerCompany = currentPictureFromPreview.companyname;
						currentPicDesignerLogoUrl = currentPictureFromPreview.MemberLogo;
						currentPicDesignerPjScore = currentPictureFromPreview.pjScore;
						currentPicDesignerPhoneNumber=currentPictureFromPreview.ExtTel;
						isDesigner = currentPictureFromPreview.IsDesigner;
						currentDesignerOnlineState = currentPictureFromPreview.isonline;
						setBottomDesignerInfos();
					}
					// When the page is within four of the end and no request is running, another
					// page of 20 is requested while picList is shorter than picCount. For example,
					// count 40, index 36 and currentPageIndex 2 request start "40".
					if (curSelcIndex > pagerAdapter.getCount() - 5 && !isLoading) {
						if (curSelcIndex > pagerAdapter.getCount() - 5
								&& picList.size() < picCount) {
							loadPicturesToRight(
									String.valueOf(currentPageIndex * 20), "20",
									true);
						}
					}

				} else if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
						|| from_fragment == FROM_QUESTION_LIST
						|| from_fragment == FROM_MYIDEABOOK
						|| from_fragment == FROM_IDEABOOK) {
					// Preview-type sources count against the size of the list they were given.
					tv_location.setText(String.valueOf(curSelcIndex + 1) + "/"
							+ String.valueOf(picList.size()));
					currentPictureFromPreview = picList.get(curSelcIndex);
					if (currentPictureFromPreview != null) {
						currentPicId = currentPictureFromPreview.picid;
						currentSolvivoId = currentPictureFromPreview.SolvivoID;
						currentSolvivoName = currentPictureFromPreview.SolvivoName;
						currentPicDescription = currentPictureFromPreview.description;
						currentPicDesignerName = currentPictureFromPreview.desigerName;
						currentPicRealName = currentPictureFromPreview.RealName;
						currentPicShareUrl = currentPictureFromPreview.ShareUrl;
						currentPicUrl = currentPictureFromPreview.picurl;
						currentPicDesignerCompany = currentPictureFromPreview.companyname;
						currentPicDesignerLogoUrl = currentPictureFromPreview.MemberLogo;
						currentPicDesignerPjScore = currentPictureFromPreview.pjScore;
						currentPicDesignerPhoneNumber=currentPictureFromPreview.ExtTel;
						currentDesignerOnlineState = currentPictureFromPreview.isonline;
						isDesigner = currentPictureFromPreview.IsDesigner;
						setBottomDesignerInfos();
					}
				} else if (from_fragment == FROM_DESIGNER_CASE
						|| from_fragment == FROM_DESIGNER_SINGLE_CASE) {
					// Designer sources count against the server total picCount rather than the
					// loaded size.
					currentPicture = pictures.get(curSelcIndex);
					tv_location.setText(String.valueOf(curSelcIndex + 1) + "/"
							+ String.valueOf(picCount));
					if (currentPicture != null) {
						currentPicId = currentPicture.picid;
						currentSolvivoId = currentPicture.SolvivoID;
						currentSolvivoName = currentPicture.SolvivoName;
						currentPicDescription = currentPicture.Description;
						currentPicDesignerName = currentPicture.DesigerName;
						currentPicRealName = currentPicture.DesigerName;
						currentPicShareUrl = currentPicture.ShareUrl;
						currentPicUrl = currentPicture.picurl;
						currentPicDesignerCompany = currentPicture.CompanyName;
						currentPicDesignerLogoUrl = currentPicture.MemberLogo;
						currentPicDesignerPjScore = currentPicture.pjScore;
						currentPicDesignerPhoneNumber=currentPicture.ExtTel;
						currentDesignerOnlineState = currentPicture.isonline;
						isDesigner = currentPicture.IsDesigner;
						setBottomDesignerInfos();
					}
					if (curSelcIndex > pagerAdapter.getCount() - 5
							&& !isLoading) {
						// remainNum bounds the last request: with 47 in total and 40 loaded it
						// asks for 7, and with 20 or more left it asks for 20. With none left it
						// returns before the tag refresh below.
						int remainNum = picCount - pictures.size();
						if (remainNum >= 20) {
							if (from_fragment == FROM_DESIGNER_CASE) {
								loadPicturesAboutDesignerCase(
										String.valueOf(++pageNumbers * 20),
										"20", true);
							} else if (from_fragment == FROM_DESIGNER_SINGLE_CASE) {
								loadSingleDesignerCase(
										String.valueOf(++pageNumbers * 20),
										"20", true);
							}
						} else {
							if (remainNum == 0) {
								return;
							} else if (remainNum > 0) {
								if (from_fragment == FROM_DESIGNER_CASE) {
									loadPicturesAboutDesignerCase(
											String.valueOf(++pageNumbers * 20),
											String.valueOf(remainNum), true);
								} else if (from_fragment == FROM_DESIGNER_SINGLE_CASE) {
									loadSingleDesignerCase(
											String.valueOf(++pageNumbers * 20),
											String.valueOf(remainNum), true);
								}
							}
						}
					}
				}
				// 显示标签/不显示 根据当前状态
				if (MemoryCache.tagVisible) {
					// Tags follow MemoryCache.tagVisible, so swiping keeps the visibility chosen
					// by the last tap.
					if (pagerAdapter.getCurrentLoadZoomImageView(index) != null) {
						pagerAdapter.getCurrentLoadZoomImageView(index)
								.setTagVisibility(true);
					}
				} else {
					if (pagerAdapter.getCurrentLoadZoomImageView(index) != null) {
						pagerAdapter.getCurrentLoadZoomImageView(index)
								.setTagVisibility(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		ll_picture_info.setOnClickListener(this);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		rbttombarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 消费点击事件
			}
		});
		/** 设置回退按钮 监听 **/
		tv_back.setOnClickListener(this);

		/** 重新加载监听 **/
		ll_click_reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry repeats a first-page load for the list and designer sources; the preview,
				// ideabook and question sources do nothing.
				switch (from_fragment) {
				case FROM_PHOTO_FRAGMENT:
					loadPictures("0", arguments[PAGE_NUMBER], false);
					break;
				case FROM_PHOTOPREDETAIL_FRAGMENT:
					break;
				case FROM_MYIDEABOOK:
					break;
				case FROM_QUESTION_LIST:
					break;
				case FROM_DESIGNER_CASE:
					loadPicturesAboutDesignerCase("0", "20", false);
					break;
				case FROM_DESIGNER_SINGLE_CASE:
					loadSingleDesignerCase("0", "20", false);
					break;

				default:
					break;
				}
			}
		});
		gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			// An upward fling of at least 100 dp with at most 40 dp of sideways drift, while this
			// page is in front, opens the preview page with the bottom animation. A
			// NullPointerException, such as from a missing start event, is ignored.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {

					if (parentActivity.getCurrentPageTAGFlagForPicture()
							.equals(TAG)
							&& (e1.getRawY() - e2.getRawY()) >= DensityUtil
									.dip2px(parentActivity, 100.0F)
							&& Math.abs(e1.getRawX() - e2.getRawX()) <= DensityUtil
									.dip2px(parentActivity, 40.0F)) {
						if (preFragment == null) {
							preFragment = new PhotoPreDetailsFragment();
							Bundle args = new Bundle();
							setPreviewArguments(args);
							preFragment.setArguments(args);
						} else {
							setPreviewArguments(preFragment.getArguments());
						}
						parentActivity.startFragmentBottomAnimation(
								preFragment, true);
					}
				} catch (NullPointerException e) {
				}
				// Returning false leaves the fling unconsumed for the pager and other views.
				return false;
			}

			// Arguments are only written when a picid is known, clicks are allowed and isDesigner
			// is not "3". The page still opens otherwise, with whatever arguments it already had.
			private void setPreviewArguments(Bundle args) {
				if (!StringUtils.isNullOrEmpty(currentPicId) && isClickable
						&& !"3".equals(isDesigner)) {
					if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
							|| from_fragment == FROM_IDEABOOK) {
						args.putString("index_position", tv_location.getText()
								.toString().trim());
					}
					args.putString("picid", currentPicId);
					if (from_fragment == FROM_DESIGNER_CASE
							|| from_fragment == FROM_DESIGNER_SINGLE_CASE) {
						args.putString("from_other", "disigner");
					}
					if (from_fragment == FROM_MYIDEABOOK) {
						args.putString("from_other", String
								.valueOf(FROM_MYIDEABOOK));
					}
					args.putString("isdesigner", isDesigner);
				}
			}
		});

		// Registered with the activity in onResume and removed in onPause, it feeds every touch to
		// the gesture detector; an event the detector reports as handled is changed to
		// ACTION_CANCEL.
		mytouchListener = new BaseFragmentActivity.MyTouchListener() {

			@Override
			public void onTouchEvent(MotionEvent event) {
				gd.onTouchEvent(event);
			}

			@Override
			public void dispatchTouchEvent(MotionEvent ev) {
				if (gd.onTouchEvent(ev)) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		};

	}

	/**
	 * 屏幕翻转时重置viewpager视图
	 * */
	private void restViewPager() {
		// After rotation the adapter is reattached, curSelcIndex is selected again, and the
		// current page's tags are set from MemoryCache.tagVisible.
		if (pagerAdapter != null && (pictures != null || picList != null)) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(curSelcIndex);
			if (MemoryCache.tagVisible) {
				if (pagerAdapter.getCurrentView() != null)
					pagerAdapter.getCurrentView().setTagVisibility(true);
			} else {// 设置标签不显示
				if (pagerAdapter.getCurrentView() != null)
					pagerAdapter.getCurrentView().setTagVisibility(false);
			}
		}

	}

	/**
	 * Uses INVISIBLE, unlike the GONE set in landscape, so toggleHeadBottomVisible keeps
	 * responding to taps.
	 */
	private void hideBottomBar() {
		rbttombarLayout.setVisibility(View.INVISIBLE);
		MemoryCache.BottomBarVisible = false;
	}

	private void hideHeaderBar() {
		rl_header_back.setVisibility(View.INVISIBLE);
		MemoryCache.HeadBarVisible = false;
	}

	/**
	 * Type "3" and the question source never show the bottom bar, and in that case the shared flag
	 * is left unchanged.
	 */
	private void showBottomBar() {
		if (!"3".equals(isDesigner) && from_fragment != FROM_QUESTION_LIST) {
			rbttombarLayout.setVisibility(View.VISIBLE);
			MemoryCache.BottomBarVisible = true;
		}
	}

	private void showHeaderBar() {
		rl_header_back.setVisibility(View.VISIBLE);
		MemoryCache.HeadBarVisible = true;
	}

	/** 顶部底部栏显示隐藏 **/
	private void toggleHeadBottomVisible() {
		// Both bars are GONE only after onOrientationChange in landscape, so taps there change
		// nothing.
		if (rbttombarLayout.getVisibility() == View.GONE
				&& rl_header_back.getVisibility() == View.GONE) {
			return;
		}

		/** 切换标签状态 **/
		if (MemoryCache.tagVisible) {
			// Tags on the current page are flipped first; the branches below then set the flag to
			// match the bars, false when both get hidden and true otherwise.
			pagerAdapter.getCurrentView().setTagVisibility(false);
			MemoryCache.tagVisible = false;
		} else {
			pagerAdapter.getCurrentView().setTagVisibility(true);
			MemoryCache.tagVisible = true;
		}

		Analytics.trackEvent("搜房家居-2.2.0-美图大图", "点击", "点击图片", 1);

		// Both visible hides both, and both hidden shows both. With only one visible, the missing
		// one is shown, so the next tap hides both.
		if (MemoryCache.BottomBarVisible && MemoryCache.HeadBarVisible) {
			MemoryCache.tagVisible = false;
			hideBottomBar();
			hideHeaderBar();
			requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_HIDE_TITLEBAR);
			MemoryCache.BottomBarVisible = false;
			MemoryCache.HeadBarVisible = false;
		} else if (!MemoryCache.BottomBarVisible && !MemoryCache.HeadBarVisible) {
			MemoryCache.tagVisible = true;
			showBottomBar();
			showHeaderBar();
			requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_SHOW_TITLEBAR);
			MemoryCache.BottomBarVisible = true;
			MemoryCache.HeadBarVisible = true;
		} else if (MemoryCache.BottomBarVisible && !MemoryCache.HeadBarVisible) {
			MemoryCache.tagVisible = true;
			showHeaderBar();
			requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_HIDE_TITLEBAR);
			MemoryCache.BottomBarVisible = true;
			MemoryCache.HeadBarVisible = true;
		} else if (!MemoryCache.BottomBarVisible && MemoryCache.HeadBarVisible) {
			MemoryCache.tagVisible = true;
			showBottomBar();
			requestWindowScrrenFeature(MessageEvent.EventAction.ANIMATION_HIDE_TITLEBAR);
			MemoryCache.BottomBarVisible = true;
			MemoryCache.HeadBarVisible = true;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		restViewPager();
		onOrientationChange();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Landscape hides both bars and then sets them GONE, which makes toggleHeadBottomVisible
	 * ignore taps. Portrait shows both under showBottomBar's rules, and tags are turned on in both
	 * cases.
	 */
	private void onOrientationChange() {
		if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideHeaderBar();
			hideBottomBar();
			rl_header_back.setVisibility(View.GONE);
			rbttombarLayout.setVisibility(View.GONE);
			MemoryCache.tagVisible = true;
			if (pagerAdapter != null && (pictures != null || picList != null)
					&& pagerAdapter.getCurrentView() != null) {
				pagerAdapter.getCurrentView().setTagVisibility(true);
			}
		} else {
			showBottomBar();
			showHeaderBar();
			MemoryCache.tagVisible = true;
			if (pagerAdapter != null && (pictures != null || picList != null)
					&& pagerAdapter.getCurrentView() != null) {
				pagerAdapter.getCurrentView().setTagVisibility(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.tv_back:
			Analytics.trackEvent("搜房家居-2.2.0-美图大图", "点击", "返回美图", 1);
			parentActivity.backFragment();
			break;
		case R.id.ll_head_addtoideabook:
			addToIdeabook();
			break;
		case R.id.ll_head_share:
			sharePicture();
			break;
		case R.id.ll_appointment:
			startAppointment(currentSolvivoId);
			break;
		case R.id.ll_online_consulting:
			startConsulting();
			break;
		// The details page opens only when a picture id is known; it is created once and then
		// reused with updated arguments.
		case R.id.ll_picture_info:// 进入当前图详细信息页
			Analytics.trackEvent("搜房家居-2.2.0-美图大图", "点击", "点击i进入详情页", 1);
			if (!StringUtils.isNullOrEmpty(currentPicId)) {
				if (preFragment == null) {
					preFragment = new PhotoPreDetailsFragment();
					Bundle args = new Bundle();
					setPreviewArgumentsFromClick(args);
					preFragment.setArguments(args);
				} else {
					setPreviewArgumentsFromClick(preFragment.getArguments());
				}
				parentActivity.startFragmentBottomAnimation(preFragment, true);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 跳转预约页面
	 */
	private void startAppointment(String solvivoId) {
		// A new appointment page is built on each call, with arguments taken from the current
		// fields.
		appointFragment = new AppointFragment();
		Bundle bundle = new Bundle();
		setAppointArgument(bundle);
		appointFragment.setArguments(bundle);
		parentActivity.startFragment(appointFragment, true);

	}

	/**
	 * toagentname is the company for type "1", the designer name for type "2", and absent
	 * otherwise; the message target is the current SolvivoName prefixed with "h:".
	 */
	private void setAppointArgument(Bundle bundle) {
		bundle.putString("solvivoID", currentSolvivoId);
		if ("1".equals(isDesigner)) {
			bundle.putString("toagentname", currentPicDesignerCompany);
		} else if ("2".equals(isDesigner)) {
			bundle.putString("toagentname", currentPicDesignerName);
		}
		bundle.putString("messageTo", "h:" + currentSolvivoName);
	}

	/**
	 * Unlike setPreviewArguments, this always writes the arguments. index_position copies the
	 * counter text, such as "3/10", for the preview and ideabook sources.
	 */
	private void setPreviewArgumentsFromClick(Bundle args) {
		if (from_fragment == FROM_PHOTOPREDETAIL_FRAGMENT
				|| from_fragment == FROM_IDEABOOK) {
			args.putString("index_position", tv_location.getText().toString()
					.trim());
		}
		args.putString("picid", currentPicId);

		if (from_fragment == FROM_DESIGNER_CASE
				|| from_fragment == FROM_DESIGNER_SINGLE_CASE) {
			args.putString("from_other", "disigner");

		}

		if (from_fragment == FROM_MYIDEABOOK) {
			args.putString("from_other", String.valueOf(FROM_MYIDEABOOK));
		}
		// from_other is "disigner" for designer sources.
		args.putString("isdesigner", isDesigner);
	}

	/** 处理分享按钮点击事件 **/
	public class OnShareButtonClick implements OnClickListener {
		/**
		 * Every share needs a current picture of either kind; without one it shows a toast and
		 * closes the popup. The shared text joins description, "/", designer name and share url,
		 * so "Kitchen" and "D" give "Kitchen/D" followed by the url.
		 */
		@Override
		public void onClick(View v) {
			if (currentPicture == null && currentPictureFromPreview == null) {
				ToastUtils.show("当前图片为空,不能分享");
				sharePoupupWindow.dismiss();
				return;
			}
			String shareContent;
			File imgFile;
			switch (v.getId()) {
			case R.id.imgMessage:// 短信
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				IntentUtils.share(parentActivity, "com.android.mms", "来自示例应用装修效果图的分享",
						shareContent, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			case R.id.imgZNMessage:
				// The in-app message option requires login. After a successful login the login
				// page is popped and the message popup opens over the pager container.
				boolean loginState = mApplication.getLoginState();
				if (!loginState) {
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
									sendZNmsmPopupWindow.showAtLocation(frame,
											Gravity.CENTER, 0, 0);
									sendZNmsmPopupWindow.update();
								}
							});
					parentActivity.startFragment(loginFragment, true);
					sharePoupupWindow.dismiss();
				} else {
					sharePoupupWindow.dismiss();
					SendZNmsmPopupWindow sendZNmsmPopupWindow = new SendZNmsmPopupWindow(
							mApplication);
					sendZNmsmPopupWindow.showAtLocation(frame, Gravity.CENTER,
							0, 0);
					sendZNmsmPopupWindow.update();
				}
				break;
			case R.id.imgEmail:// 邮件
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				IntentUtils.share(parentActivity, "com.android.email",
						"来自示例应用装修效果图的分享", shareContent, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			case R.id.imgHerpLink:// 复制链接
				StringUtils.copyToClipboard(currentPicUrl, parentActivity);
				sharePoupupWindow.dismiss();
				ToastUtils.show("链接已复制");
				break;
			case R.id.imgWeixinFriend:// 微信朋友
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				// The two cases that call IntentUtils.shareWeixin need the cached image at
				// maxLength size to exist on disk, and they differ only in the mode string they
				// pass.
				imgFile = getLocalImgFile(StringUtils.getImgPath(currentPicUrl,
						SFJApplication.getInstance().maxLength,
						SFJApplication.getInstance().maxLength, true));
				if (imgFile == null || !imgFile.exists()) {
					sharePoupupWindow.dismiss();
					ToastUtils.show("图片无效");
				} else {
					IntentUtils.shareWeixin(
							parentActivity.getApplicationContext(),
							"来自示例应用装修效果图的分享", shareContent, currentPicUrl,
							currentPicShareUrl, "4", getfilePath());
					sharePoupupWindow.dismiss();
				}

				break;
			case R.id.imgWeixinHFriend:
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				imgFile = getLocalImgFile(StringUtils.getImgPath(currentPicUrl,
						SFJApplication.getInstance().maxLength,
						SFJApplication.getInstance().maxLength, true));
				if (imgFile == null || !imgFile.exists()) {
					sharePoupupWindow.dismiss();
					ToastUtils.show("图片无效");
				} else {
					IntentUtils.shareWeixin(
							parentActivity.getApplicationContext(),
							"来自示例应用装修效果图的分享", shareContent, currentPicUrl,
							currentPicShareUrl, "3", getfilePath());
					sharePoupupWindow.dismiss();
				}
				break;
			case R.id.imgQQqun:// qq群
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				// The group share passes the url, title, image url and summary as extras to a
				// separate activity.
				Intent intent = new Intent(
						parentActivity.getApplicationContext(),
						QQShareActivity.class);
				intent.putExtra("targetUrl", currentPicShareUrl);
				intent.putExtra("title", "来自示例应用的分享");
				intent.putExtra("imageUrl", currentPicUrl);
				intent.putExtra("summary", shareContent);
				intent.putExtra("appName", "示例应用");
				parentActivity.startActivity(intent);
				sharePoupupWindow.dismiss();
				sharePoupupWindow.dismiss();
				break;
			case R.id.imgQQspace:
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				IntentUtils.share(parentActivity, "com.qzone", "来自示例应用装修效果图的分享",
						shareContent, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			case R.id.imgWeibo:
				shareContent = currentPicDescription + "/"
						+ currentPicDesignerName + currentPicShareUrl;
				IntentUtils.share(parentActivity, "com.sina.weibo",
						"来自示例应用装修效果图的分享", shareContent, getfilePath());
				sharePoupupWindow.dismiss();
				break;
			case R.id.btnSharedissin:
				sharePoupupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts DesignerDetailsFragment.TongJiTask with "0", the picture id and the designer id, then
	 * opens the chat with a preset message to send. A NullPointerException along the way shows a
	 * toast instead.
	 */
	private void startConsulting() {
		try {
			DesignerDetailsFragment.TongJiTask tongJiTask = new DesignerDetailsFragment.TongJiTask(
					"0", currentPicId, currentSolvivoId);
			tongJiTask.execute();
			String message = "我正在关注您的设计作品，希望和您了解更多细节";
			Intent intent = new Intent(parentActivity, ChatActivity.class);
			intent.putExtra("message", message);
			intent.putExtra("send", true);
			// The chat target is the current SolvivoName prefixed with "h:". toagentname follows
			// the same "1"/"2" rule as appointments.
			intent.putExtra("to", "h:" + currentSolvivoName);
			intent.putExtra("agentname", UtilsVar.nickname);
			if ("1".equals(isDesigner)) {
				intent.putExtra("toagentname", currentPicDesignerCompany);
			} else if ("2".equals(isDesigner)) {
				intent.putExtra("toagentname", currentPicDesignerName);
			}
			startActivity(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
			ToastUtils.show("捕捉到了~");
		}
	}

	// 获取本地图片路径
	private String getfilePath() {
		// Empty when there is no current picture or the sized image is not in the file cache;
		// otherwise the cached file's absolute path, which the share intents receive.
		String filepath = "";
		if (currentPicture != null || currentPictureFromPreview != null) {
			File imgFile = getLocalImgFile(StringUtils.getImgPath(
					currentPicUrl, SFJApplication.getInstance().maxLength,
					SFJApplication.getInstance().maxLength, true));
			if (imgFile != null && imgFile.exists()) {
				filepath = imgFile.getAbsolutePath();
			}
		}
		return filepath;
	}

	/**
	 * Null for a null or empty url, or when the cache lookup throws.
	 */
	private File getLocalImgFile(String imgUrl) {
		File imgFile = null;
		try {
			if (!StringUtils.isNullOrEmpty(imgUrl)) {
				imgFile = ImageFileCache.getInstance().getFile(imgUrl);
			}
		} catch (Exception e) {
		}
		return imgFile;
	}

	/**
	 * While shown, the page may rotate freely. Registering the touch listener and the page tag
	 * enables swipe-up previews, and the current page view is made clickable again.
	 */
	@Override
	public void onResume() {
		parentActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		onOrientationChange();
		parentActivity.registerMyTouchListener(mytouchListener);
		parentActivity.setCurrentPageTAGFlagForPicture(TAG);
		isClickable = true;
		if (pagerAdapter != null && (pictures != null || picList != null)
				&& pagerAdapter.getCurrentView() != null) {
			pagerAdapter.getCurrentView().isClickable = true;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Leaving locks the activity to portrait and removes the touch listener, so gesture
		// handling stops with the page.
		parentActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		onOrientationChange();
		parentActivity.removeMyTouchListener(mytouchListener);
		super.onPause();
	}

}
