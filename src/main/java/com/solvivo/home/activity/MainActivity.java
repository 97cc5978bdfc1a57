package com.solvivo.home.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.adapter.CategoryAdapter;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.SolvivoLocationManager;
import com.solvivo.home.model.BiddingFragmentEvent;
import com.solvivo.home.model.Category;
import com.solvivo.home.model.City;
import com.solvivo.home.model.DesignerIndexFragmentEvent;
import com.solvivo.home.model.ForemanIndexFragmentEvent;
import com.solvivo.home.model.IdeabookFragmentEvent;
import com.solvivo.home.model.IndexFragmentEvent;
import com.solvivo.home.model.LocationInfo;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.PhotoDetailsFragmentEvent;
import com.solvivo.home.model.PhotoFragmentEvent;
import com.solvivo.home.utils.DensityUtil;
import com.solvivo.home.utils.IntentUtils;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;
import com.torverio.app.base.TagImageApp;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends ActivityGroup implements MyConstants, Observer {
	private static final String TAG = "MainActivity";
	
	View contentView ;
	private ListView mLeftDrawerList;
	LinearLayout ll_logo; 
	private List<Category> mList;	
	private List<Category> adapterList;
	private CategoryAdapter mCatAdapter;
	public XDrawerLayout mDrawerLayout;
	public boolean isFragmentSlideMenuOpen = false; //判断侧滑栏的效果是来自Fragment还是来自Activity
	public static HashMap<String,String> shareContent = new HashMap<String,String>();//分享内容
	private Context mContext;
	public static MainActivity instance;
	public TagImageApp tagImageApp;
	FrameLayout actContainer;
	FragmentManager mFragManager;
	FragmentTransaction mFragmentTransaction;
	LocalActivityManager activityManager;
	LayoutInflater inflater;
	int selRadiobtnId;
	LinearLayout headBar;
	int headBarHeight = 0;
	View frameContainer;
	View popupView;
	LinearLayout imgAddIdeabook;
	View.OnClickListener headBarClickListener;
	PopupWindow mPopupWindow;
	LinearLayout ll_header_addtoideabook,ll_header_share;
	ImageView iv_menu_more;
	ImageView iv_my_decorate;
	private View mainHeadView;
	private RelativeLayout iv_head_pic_relative; //点击头像打开侧滑栏
	private ImageView is_message_pic;//左上角消息图标是否存在的显示
	private boolean isShowingHeaderMenu = true;
	SFJApplication mApplication;
	private LayoutAnimationController controller;
	private  Animation animation ;
	//聊天
	ChatDB mchatdb ;
	/**
	 * qq
	 */
	static final String APP_ID_QQSHARE = "YOUR_QQ_APP_ID";
	Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (SFJApplication) getApplication();
		setContentView(R.layout.main_layout);
		SFJApplication.getInstance().getChatMsgManager().addObserver(this);
		mchatdb = ChatDB.getInstance(this);
		mContext = this;
		instance = this;
		activityList = new ArrayList<BaseFragmentActivity>();

		tagImageApp = new TagImageApp(this);
		tagImageApp.init();

		new Analytics(this);
		initView();
		setListeners();
		setLocationCityId();
		// A fix that comes after the main screen opened gets its city id too.
		mApplication.getSolvivoLocationManager().setSolvivoLocationListener(new SolvivoLocationManager.SolvivoLocationListener() {
			public void locationSuccess(LocationInfo info) {
				setLocationCityId();
			}

			public void locationError() {
			}
		});
		
		 mTencent = Tencent.createInstance(APP_ID_QQSHARE, mApplication);
	}
public  TagImageApp getTagImageApp(){
	return tagImageApp;
	
}
	public static MainActivity getInstance() {
		if (instance == null)
			instance = new MainActivity();
		return instance;
	}
	
	
	/**
	 * 设置当前城市的全局变量
	 */
	private void setLocationCityId(){
		List<City> citys = mApplication.getDataResources().getCitys();
		if(citys!=null){
			for(City c : citys){
				if(UtilsVar.LOCATION_CITY.contains(c.CityName)){
					UtilsVar.LOCATION_CITY_ID = c.CityID;
				}
			}
		}
	}

	private void initView() {
		// 将当前活动管理器给出所有者用来嵌套内容
		activityManager = getLocalActivityManager();
		inflater = LayoutInflater.from(getApplicationContext());
		frameContainer = LayoutInflater
				.from(this).inflate(R.layout.fragmentcontainer, null);

		actContainer = (FrameLayout) frameContainer
				.findViewById(R.id.fragmentContainer);
		mDrawerLayout = (XDrawerLayout) frameContainer
				.findViewById(R.id.drawer_layout);
		mLeftDrawerList = (ListView) frameContainer
				.findViewById(R.id.left_drawer);
		rootLayout = (FrameLayout) findViewById(R.id.Lframe);		
		rootLayout.addView(frameContainer, 0);		

		headBar = (LinearLayout) findViewById(R.id.rt_main_Headbar);
		headBarHeight = headBar.getLayoutParams().height;
		MemoryCache.HeadBarHeight = headBarHeight;
		initHeadView();

		initCategoryItems();
		initActSelect();		
		
	}

	/**
	 * 设置滑动菜单的item数据
	 */
	private void initCategoryItems() {
		mList = new ArrayList<Category>();
		adapterList = new ArrayList<Category>();

		for (int i = 0; i < fragmentStr.length; i++) {
			Category categoryItem = new Category();
			categoryItem.categoryName = fragmentStr[i];
			categoryItem.selectimageID = selectimageID[i];
			categoryItem.unselectimageID = unselectimageID[i];
			if (i == 0) {
				categoryItem.isselect = true;
			} else

				categoryItem.isselect = false;

			mList.add(i, categoryItem);
		}

		adapterList = mList;
		mCatAdapter = new CategoryAdapter(mContext, adapterList);		
		
		View head = View.inflate(mContext, R.layout.main_menu_linearlayout,
				null);
		mLeftDrawerList.addHeaderView(head);
		mLeftDrawerList.setAdapter(mCatAdapter);
		
		mLeftDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mLeftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项是列表头部
				if (position != 0) {
					mLeftDrawerList.setItemChecked(position - 1, true);
					Category itemcat = mList.get(position - 1);
					itemcat.isselect = true;
					setSelect(position - 1);
					mCatAdapter.notifyDataSetChanged();
					onSideItemClick(itemcat.categoryName);
					mDrawerLayout.closeDrawers();
				}
			}

		});

	}

	private void setSelect(int x) {
		for (int i = 0; i < mList.size(); i++) {
			if (i != x && mList.get(i).isselect == true)
				mList.get(i).isselect = false;
		}
	}

	private ArrayList<BaseFragmentActivity> activityList;
	/**
	 * 点击滑动图标触发的事件
	 * 
	 * @param str
	 */
	private void onSideItemClick(String str) {
		Activity act = activityManager.getCurrentActivity();
		Analytics.showPageView("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355");
		if (str.equals(fragmentStr[0])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u9996\u9875", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnHome;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[0]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				Intent ite = new Intent(this, IndexAct.class);
				View view = activityManager.startActivity(fragmentStrEn[0], ite)
						.getDecorView();
				actContainer.addView(view);
			}
		} else if (str.equals(fragmentStr[1])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u7f8e\u56fe", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnPhone;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[1]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				actContainer.addView(at.getWindow().getDecorView());
			} else {
				Intent itemei = new Intent(this, PhotoAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[1],
						itemei).getDecorView();
				actContainer.addView(viewItem);
			}
		} else if (str.equals(fragmentStr[2])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u7075\u611f\u4e13\u8f91", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnideabook;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[2]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				Intent itemei = new Intent(this, IdeabookAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[2],
						itemei).getDecorView();
				actContainer.addView(viewItem);
			}
		} else if (str.equals(fragmentStr[3])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u8bbe\u8ba1\u5e08", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnDesigner;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[3]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				Intent itemei = new Intent(this, DesignerAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[3],
						itemei).getDecorView();
				actContainer.addView(viewItem);
			}
		} else if (str.equals(fragmentStr[4])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u627e\u5de5\u957f", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnContractor;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[4]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				Intent itemei = new Intent(this, ContractorAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[4],
						itemei).getDecorView();
				actContainer.addView(viewItem);
			}
		} else if (str.equals(fragmentStr[5])) {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u6211\u8981\u88c5\u4fee", 1);
			setlayout(true);
			selRadiobtnId = R.id.rbtnBidding;
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[5]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				Intent itemei = new Intent(this, BiddingAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[5],
						itemei).getDecorView();
				actContainer.addView(viewItem);
			}
		} else {
			Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u83dc\u5355", "\u70b9\u51fb",
					"\u6211\u7684\u5bb6", 1);
			setlayout(true);
			actContainer.removeAllViews();
			Activity at = activityManager.getActivity(fragmentStrEn[6]);
			if (at != null&&at == act) {
				BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)at;
				baseFragmentActivity.backMainFragment();
				View view = at.getWindow().getDecorView();
				actContainer.addView(view);
			} else {
				mCatAdapter.setcurrenticon(0);
				Intent itemei = new Intent(this, MiHomeAct.class);
				View viewItem = activityManager.startActivity(fragmentStrEn[6],
						itemei).getDecorView();
				actContainer.addView(viewItem);
				selRadiobtnId = R.id.rbtnYour;
			}
			
		}


	}

	/**
	 * 设置头部的点击事件
	 */
	private void initHeadView() {

		mainHeadView = inflater.inflate(R.layout.head_picture, null);
		mainHeadView.setTag("main");
		iv_head_pic_relative = (RelativeLayout)mainHeadView.findViewById(R.id.iv_head_pic_relative);
		is_message_pic = (ImageView)mainHeadView.findViewById(R.id.is_message_pic);
		iv_my_decorate = (ImageView)mainHeadView.findViewById(R.id.iv_my_decorate);
		iv_menu_more = (ImageView)mainHeadView.findViewById(R.id.iv_menu_more);
		
		popupView = inflater.inflate(R.layout.main_menu_popup, null);
		mPopupWindow = new PopupWindow(popupView,
		                   LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		ll_header_addtoideabook = (LinearLayout)popupView.findViewById(R.id.ll_head_addtoideabook);
		ll_header_share = (LinearLayout)popupView.findViewById(R.id.ll_head_share);
		headBarClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isShowingHeaderMenu){ //如果显示顶部菜单
					switch (v.getId()) {
					case R.id.iv_head_pic_relative:
						is_message_pic.setVisibility(View.GONE);
						if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
							mDrawerLayout.closeDrawers();
						} else {
							mDrawerLayout.openDrawer(Gravity.START);
						}
						break;
					case R.id.iv_my_decorate:
						Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u9996\u9875", "\u70b9\u51fb",
								"\u6211\u8981\u88c5\u4fee", 1);
						mLeftDrawerList.setItemChecked(5, true);
						Category itemcat = mList.get(5);
						itemcat.isselect = true;
						setSelect(5);
						mCatAdapter.notifyDataSetChanged();
						onSideItemClick(itemcat.categoryName);
						break;
					case R.id.iv_menu_more:
						if(!mPopupWindow.isShowing()){
							mPopupWindow.showAsDropDown(v);
						}else{
							mPopupWindow.dismiss();
						}
						
						break;
					case R.id.ll_head_addtoideabook:
						mPopupWindow.dismiss();
						addToIdeabook();
						break;
					case R.id.ll_head_share:
						mPopupWindow.dismiss();
						sharePic();
						break;
					}
				}else{ //顶部菜单已隐藏时重新显示
					showHeaderMenuBar();
					EventBus.getDefault().post(new IndexFragmentEvent(MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM));
					EventBus.getDefault().post(new PhotoDetailsFragmentEvent(MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM));
				}
			}
		};
		iv_head_pic_relative.setOnClickListener(headBarClickListener);
		ll_header_addtoideabook.setOnClickListener(headBarClickListener);
		ll_header_share.setOnClickListener(headBarClickListener);
		iv_menu_more.setOnClickListener(headBarClickListener);
		iv_my_decorate.setOnClickListener(headBarClickListener);
		headBar.removeAllViews();
		headBar.addView(mainHeadView);
		
		
	}

	private void setListeners() {

		animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.list_anim);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		controller = new LayoutAnimationController(animation, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			public void onDrawerStateChanged(int arg0) {
			}

			public void onDrawerSlide(View arg0, float arg1) {
			}

			public void onDrawerOpened(View arg0) {
				if(!isShowingHeaderMenu){
					showHeaderMenuBar();
				}
				EventBus.getDefault().post(new IndexFragmentEvent(MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM));
				EventBus.getDefault().post(new PhotoDetailsFragmentEvent(MessageEvent.EventAction.SHOW_HEAD_AND_BOTTOM));
				
				
				IntentUtils.hideSoftKeyBoard(MainActivity.this);
			}

			public void onDrawerClosed(View arg0) {
			}
		});

		// 替换initHeadView中为头像设置的点击监听
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				messageIsRead = true;
				is_message_pic.setVisibility(View.GONE);
				
				if(isFragmentSlideMenuOpen){//如果刚刚点击的颜色改变来自于Fragment
					setFragmentSlideMenu();
				}else{//如果刚刚点击的颜色改变来自于Activity
					if(isfirst){
						mLeftDrawerList.setLayoutAnimation(controller);
						isfirst = false;
					}
					if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
						mDrawerLayout.closeDrawer(Gravity.START);
					} else {
						mLeftDrawerList.startLayoutAnimation();
						mDrawerLayout.openDrawer(Gravity.START);
					}
				}
			}
		};

		iv_head_pic_relative.setOnClickListener(ocl);
		
	}
	/**
	 * 首次打开侧滑栏时才给列表设置动画
	 */
	private boolean isfirst=true;

	/**
	 * 当从fragment点击手机图标时启动 Activity中侧滑栏的效果
	 */
	private void setFragmentSlideMenu(){
		switch(currentFragment){
		case MessageEvent.EventSource.Photo_Fragment://美图
			EventBus.getDefault().post(new PhotoFragmentEvent(MessageEvent.EventAction.CLOSE_SLIDE_MENU));
			break;
		case MessageEvent.EventSource.Ideabooks_Fragment://灵感册
			EventBus.getDefault().post(new IdeabookFragmentEvent(MessageEvent.EventAction.CLOSE_SLIDE_MENU));
			break;
		case MessageEvent.EventSource.DesignerIndex_Fragment://设计师
			EventBus.getDefault().post(new DesignerIndexFragmentEvent(MessageEvent.EventAction.CLOSE_SLIDE_MENU));			
			break;
		case MessageEvent.EventSource.Foreman_IndexFragment://工长/找工长
			EventBus.getDefault().post(new ForemanIndexFragmentEvent(MessageEvent.EventAction.CLOSE_SLIDE_MENU));
			break;
		case MessageEvent.EventSource.Bidding_Fragment://装修
			EventBus.getDefault().post(new BiddingFragmentEvent(MessageEvent.EventAction.CLOSE_SLIDE_MENU));
			break;
		
		}
	}
	/**
	 * 点击加入灵感册，跳转到灵感册
	 */
	private void addToIdeabook(){
		if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
			mDrawerLayout.closeDrawers();
		}else{			
				if(currentFragment == MessageEvent.EventSource.Index_Fragment){
					EventBus.getDefault().post(new IndexFragmentEvent(MessageEvent.EventAction.ADD_TO_IDEABOOK));
					currentFragment = 0;
				}else if(currentFragment == MessageEvent.EventSource.PhotoDetails_Fragment){
					EventBus.getDefault().post(new PhotoDetailsFragmentEvent(MessageEvent.EventAction.ADD_TO_IDEABOOK));
					currentFragment = 0;					
				}
			
		}	
	}
	/**
	 * 点击分享到好友
	 */
	private void sharePic() {
		if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
			mDrawerLayout.closeDrawers();
		} else{
			EventBus.getDefault().post(new IndexFragmentEvent(MessageEvent.EventAction.SHARE_PIC));
		}
	}
	
	/**
	 * 首次启动Activity,选择第一个页面作为初始页面
	 */
	private void initActSelect() {
		if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			setlayout(true);
			mLeftDrawerList.setItemChecked(0, true);
			Category itemcat = mList.get(0);
			itemcat.isselect = true;
			setSelect(0);
			
			actContainer.removeAllViews();
			Intent ite = new Intent(this, IndexAct.class);
			View view = activityManager.startActivity(fragmentStrEn[0], ite)
					.getDecorView();
			actContainer.addView(view);
		}

	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		EventBus.getDefault().register(this);
		super.onStart();
	}

	FrameLayout rootLayout;

	/**
	 * 设置布局位置
	 * 
	 * @param FullScreen
	 *            true:全屏状态，false:普通状态
	 */
	public void setlayout(boolean FullScreen) {
		FrameLayout.LayoutParams Lparams = (FrameLayout.LayoutParams) frameContainer
				.getLayoutParams();

		if (FullScreen) {
			Lparams.setMargins(0, 0, 0, 0);

		} else {
			Lparams.setMargins(0, headBarHeight, 0, 0);
		}
		
		frameContainer.setLayoutParams(Lparams);

	}

	private int currentFragment = 0;//判断当前是哪个Fragmen
	
	/**
	 * 封装Fragment的所有事件
	 * 
	 * @param messageEvent
	 */
	public void onEvent(MessageEvent messageEvent) {

		switch (messageEvent.getAction()) {
		case MessageEvent.EventAction.SETFULLSCREEN:	
			setlayout(true);
			break;
		case MessageEvent.EventAction.SETFULLSCREEN_HIDE_HEADER:			
			setlayout(true);
			break;
		case MessageEvent.EventAction.NOSETFULLSCREEN:
			setlayout(false);
			break;
		case MessageEvent.EventAction.ORIENTATION_LANDSCAPE:			
			setLockDrawerLayout();
			headBar.setVisibility(View.GONE);
			break;
		case MessageEvent.EventAction.ORIENTATION_PORTRAIT:
			setUnLockDrawerLayout();
			headBar.setVisibility(View.VISIBLE);
			break;
		case MessageEvent.EventAction.ANIMATION_HIDE_TITLEBAR:
			TranslateAnimation HeadbarA = new TranslateAnimation(0.0f, 0.0f,
					0.0f, -DensityUtil.dip2px(MainActivity.this, 50.0f));
			HeadbarA.setDuration(300);
			HeadbarA.setFillAfter(true);
			MemoryCache.HeadBarVisible = false;

			break;
		case MessageEvent.EventAction.ANIMATION_SHOW_TITLEBAR:
			TranslateAnimation AnimaTop = new TranslateAnimation(0.0f, 0.0f,
					-DensityUtil.dip2px(MainActivity.this, 50.0f), 0.0f);

			AnimaTop.setDuration(300);
			AnimaTop.setFillAfter(true);
			MemoryCache.HeadBarVisible = true;
			
			break;		
		case MessageEvent.EventAction.IDEABOOKS_SHARE_ADD_HIDE:
			imgAddIdeabook.setVisibility(View.GONE);
			break;
		case MessageEvent.EventAction.IDEABOOKS_SHARE_ADD_SHOW:
			imgAddIdeabook.setVisibility(View.VISIBLE);
			break;

		case MessageEvent.EventAction.BACK_HOME:// 返回MainActivity首页
			backToHomeActivity();
			break;

		case MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR:// 隐藏头部导航栏
			headBar.setVisibility(View.GONE);
			break;
		case MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR:// 显示头部导航栏
			headBar.setVisibility(View.VISIBLE);
			break;
		case MessageEvent.EventAction.NOTICE_RED_POINT:
			is_message_pic.setVisibility(View.GONE);
			mCatAdapter.setcurrenticon(1);
			UtilsLog.e("message", "MAIN走到了");
			break;
		case MessageEvent.EventAction.GOTO_BIDDING:
			mLeftDrawerList.setItemChecked(5, true);
			Category itemcat = mList.get(5);
			itemcat.isselect = true;
			setSelect(5);
			mCatAdapter.notifyDataSetChanged();
			onSideItemClick(itemcat.categoryName);
			// 没有break，继续执行下面的头部处理
		case MessageEvent.EventAction.UPDATE_WINDOW_FEATURE:
			 View headerView = messageEvent.getView();
			 if(headerView!=null){
				headBar.removeAllViews();				
				headBar.addView(headerView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
								
			 }else{
				 View childView =headBar.getChildAt(0);
				 if(childView.getTag()==null||!childView.getTag().equals("main")){
					 headBar.removeAllViews();
					 headBar.addView(mainHeadView);
				 }
				if(messageEvent.getEventSource()==MessageEvent.EventSource.DesignerIndex_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.MiIndex_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.MyHome_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.Photo_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.Ideabooks_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.Bidding_Fragment
						|| messageEvent.getEventSource()==MessageEvent.EventSource.Foreman_IndexFragment){
					 iv_menu_more.setVisibility(View.GONE);
					 iv_my_decorate.setVisibility(View.GONE);
				}else{
					iv_menu_more.setVisibility(View.VISIBLE);
					iv_my_decorate.setVisibility(View.VISIBLE);
				}
				 markCurrentFragment(messageEvent);
				}
			 
				break;
		case MessageEvent.EventAction.SHOW_HEADER_BAR:
			if(!isShowingHeaderMenu){
				 showHeaderMenuBar();
			}		 
			break;
		case MessageEvent.EventAction.HIDE_HEADER_BAR:
			if(isShowingHeaderMenu){
				 hideHeaderMenuBar();
			} 
			break;
		case MessageEvent.EventAction.SET_DRAWER_LAYOUT_LOCKED:
			 setLockDrawerLayout();
			break;
		case MessageEvent.EventAction.SET_DRAWER_LAYOUT_UNLOCKED:
			 setUnLockDrawerLayout();
			break;
				 
		}
	}
	/**
	 * 记录当前是哪个Fragment
	 * @param messageEvent
	 */
	private void markCurrentFragment(MessageEvent messageEvent) {
		currentFragment = messageEvent.getEventSource();
	}
	/**
	 * 隐藏头部导航栏
	 */
	private void hideHeaderMenuBar() {
		TranslateAnimation HeadbarA = new TranslateAnimation(
				0.0f, 0.0f, 0.0f, DensityUtil.dip2px(MainActivity.this, -50.0f));
		HeadbarA.setDuration(100);
		HeadbarA.setFillAfter(true);
		mainHeadView.startAnimation(HeadbarA);
		isShowingHeaderMenu = false;
		
	}
	/**
	 * 显示头部导航栏
	 */
	private void showHeaderMenuBar() {
		TranslateAnimation AnimaTop = new TranslateAnimation(
				0.0f, 0.0f, DensityUtil.dip2px(MainActivity.this, -50.0f), 0.0f);
		AnimaTop.setDuration(100);
		AnimaTop.setFillAfter(true);
		mainHeadView.startAnimation(AnimaTop);
		isShowingHeaderMenu = true;

	}

	@Override
	public void onBackPressed() {// 添加返回键监听
		if(!isShowingHeaderMenu){
			showHeaderMenuBar();
		}
		Activity act = getLocalActivityManager().getCurrentActivity();
		if (act != null) {
			headBar.setVisibility(View.VISIBLE);
			act.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 设置抽屉禁止Sliding
	 */
	public void setLockDrawerLayout() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * 设置抽屉可以Sliding
	 */
	public void setUnLockDrawerLayout() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	public boolean messageIsRead = false;
	/**
	 * 聊天注册观察者
	 */
	@Override
	public void update(Observable observable, Object data) {
		messageIsRead = false;
		changeMessage();

	}
	private void changeMessage() {

		int msg = mchatdb.getAllNewCount();

		if (msg > 0&&!messageIsRead) {
			is_message_pic.setVisibility(View.VISIBLE);
			mCatAdapter.setcurrenticon(1);
			
		} else {
			is_message_pic.setVisibility(View.GONE);
			mCatAdapter.setcurrenticon(0);

		}

	}
	@Override
	protected void onResume() {
		SFJApplication.getInstance().activityName="MainActivity";
		super.onResume();
		changeMessage();
		
		if(SFJApplication.getInstance().backHome){
			SFJApplication.getInstance().backHome=false;
			clearActivities();
			backToHomeActivity();
		}
	}
	
	
	private void clearActivities() {
		
		for (String item : fragmentStrEn) {
			if(activityManager.getActivity(item)!=null){
				BaseFragmentActivity activityAdd = (BaseFragmentActivity)activityManager.getActivity(item);
				 activityAdd.backMainFragment();
			}
		}
	}

	@Override
	protected void onDestroy() {
		SFJApplication.getInstance().getChatMsgManager().deleteObserver(this);
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SFJApplication.getInstance().setDataResourceNull();

	}

	/**
	 * 返回MainActivity首页
	 */
	private void backToHomeActivity() {
		if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			setlayout(true);
			selRadiobtnId = R.id.rbtnHome;
			mLeftDrawerList.setItemChecked(0, true);
			Category itemcat = mList.get(0);
			itemcat.isselect = true;
			setSelect(0);
			actContainer.removeAllViews();
			Intent ite = new Intent(this, IndexAct.class);

			View view = activityManager.startActivity(fragmentStrEn[0], ite).getDecorView();
			actContainer.addView(view);
		}

	}

}
