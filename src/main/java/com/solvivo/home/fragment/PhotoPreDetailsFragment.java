/*
 * Shows the detail page for one picture, identified by the "picid" argument. initView binds the
 * layout and header, then loadPictureInfo runs LoadPictureInfoTask. That task fetches XML through
 * HttpApi, parses it on a separate thread, and posts back through mHandler to fill the designer
 * block, two thumbnail strips, the question list, the ideabook list and the bottom designer bar,
 * in that order. The parse thread writes fields such as picture, otherPictures and questions,
 * which the init methods and click handlers later read. Child fragments are kept in fields and
 * reused with rewritten arguments. reloadForQuestions and isRefreshQuestionOrder make a reload
 * redraw only the question list.
 */
package com.solvivo.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.QQShareActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.HorizontalListView;
import com.solvivo.home.customview.SendZNmsmPopupWindow;
import com.solvivo.home.customview.SharePoupupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Ideabooks;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.Question;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick switch serves every view registered in
 * initHeadView and setListeners: close, back, share, add-to-ideabook, appointment, user info and
 * ask.
 */
public class PhotoPreDetailsFragment extends BaseFragment implements OnClickListener {

	/**
	 * Id sent in each detail request. It is first taken from the "picid" argument and is later
	 * replaced by the pid handed back from the ask and answer-list callbacks just before they
	 * reload, so the next LoadPictureInfoTask asks for that id.
	 */
	String picId;
	RelativeLayout rl_about_photo;
	TextView tv_photo_description,tv_more_description;
	private TextView tv_designer_name, tv_designer_company, tv_designer_praise;
	protected ImageView iv_bottom_designer_icon;
	/**
	 * The parsed picinfo record. It stays null until the first successful parse. Many handlers
	 * below read its fields directly, so they depend on a completed load.
	 */
	Picture picture;
	// 采集到的灵感专辑
	List<Ideabooks> ideabooks;
	// 同案例中的其他美图
	ArrayList<PictureSimp> otherPictures;
	// 猜你喜欢
	ArrayList<PictureSimp> appFavatPictures;

	ScrollView sv_photopreview_container;
	private LinearLayout ll_iv_close;
	RelativeLayout rl_photo_preview_detail;
	LinearLayout ll_userinfo;
	ImageView iv_userface;
	TextView tv_username;

	TextView tv_userjob;
	ImageView iv_designer_stars;
	TextView tv_comment_number;
	ImageView iv_into_designer;

	HorizontalScrollView otherPicScrollView, recommendScrollview;
	LinearLayout otherPhotosContainer, recommendPhotosContainer;
	LinearLayout ll_questions, ll_start_question, ll_questionlist_container, ll_photostored;
	TextView tv_questionnum, tv_photostorenum;


	// 人气问答列表
	List<Question> questions;
	// 处理消息
	private Handler mHandler = new Handler();

	/**
	 * Set by the ask callback in onClick. The next successful load then rebuilds only the question
	 * list and clears this flag.
	 */
	private boolean reloadForQuestions = false;
	/**
	 * Set by the answer-list refresh callback in initQuestions. It plays the same question-only
	 * role as reloadForQuestions and is checked after it.
	 */
	private boolean isRefreshQuestionOrder = false;
	/**
	 * First step of the pull-down-to-close gesture. The first qualifying fling sets it and the
	 * second closes the page. initView resets it for each new picture.
	 */
	private boolean isUp = false;

	private static final String TAG = "PhotoPreDetailsFragment";
	AskDesignerFragment askFragment;
	AppointFragment appointFragment;
	CollectIdeabookFragment collectFragment;
	AnswersListFragment questionListFragment;
	ListView lv_ideabook;


	/**
	 * One PhotoDetailsFragment shared by both thumbnail strips. Each click rewrites its arguments
	 * before showing it again.
	 */
	PhotoDetailsFragment detailFragment;
	/**
	 * Shared by the ll_userinfo click and designerInfoClickListener. The two paths write different
	 * sets of arguments into it.
	 */
	DesignerDetailsFragment designerDetailsFragment;
	MiIdeabookPhotoListFragment.IdeabooksPhotoListAdapter photoAdapter;
	View headView;
	LinearLayout ll_head_share, ll_head_addtoideabook;
	TextView tv_photopreview_back;

	HorizontalListView hlv_other, hlv_youmaylike;
	Bundle args;
	LayoutInflater layoutInflater;
	LinearLayout ll_online_consulting;
	private LinearLayout ll_appointment;
	// 下拉返回的手势
	private GestureDetector gd;
	private BaseFragmentActivity.MyTouchListener mytouchListener;
	/**
	 * Copied from picture.isonline in initCommonData and read by setBottomDesignerInfos. It
	 * therefore only holds the current value after initCommonData has run in the same posted
	 * sequence.
	 */
	private String currentDesignerOnlineState;

	/**
	 * Shared by the ask, add-to-ideabook and share-message flows. Each flow replaces its success
	 * listener before showing it, so only the latest flow's follow-up runs after login.
	 */
	LoginFragment loginFragment;
	private LinearLayout ll_designer_info;
	/**
	 * Overwritten by the "isdesigner" argument in initView. "1" and "2" decide which name the chat
	 * screen receives, and only "2" lets the designer views open DesignerDetailsFragment.
	 */
	private String isDesigner="0";
	SharePoupupWindow sharePoupupWindow=null;
	private View.OnClickListener designerOnliceConsultingClickListener;
	private View.OnClickListener designerInfoClickListener;
	
	
	/**
	 * Each entry is a package name, optionally followed by ';' and a label.
	 */
	String[] appPackageNames= new String[] {"com.sina.weibo", "com.qzone", "com.tencent.mm;好友", "com.tencent.mm;好友圈","sms"};
	String apkDownloadUrl = "分享自@示例应用手机客户端 下载地址：http://download.example/http/wap/index.html";
	final String SHARE_CONTENT = "我在【示例应用】发现这张装修效果图，很喜欢，分享给大家http://album.example/album/";
	final String SHARE_SUBJECT = "来自示例应用装修效果图的分享";
	
	/**
	 * Builds the page only when the arguments carry a non-empty "picid": it binds every view,
	 * builds the header, registers listeners and starts the first load. Without a picid it asks
	 * the activity to go back and returns null, which getContentView passes on unchanged.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photopreviewdetails_layout, container, false);
		
		sv_photopreview_container = (ScrollView) view.findViewById(R.id.sv_photopreview_container);
		ll_iv_close = (LinearLayout) view.findViewById(R.id.ll_close);

		rl_photo_preview_detail = (RelativeLayout) view.findViewById(R.id.rl_photo_preview_detail);
			
		// This local Bundle hides the args field of the same name, so the field is never assigned
		// here.
		Bundle args = getArguments();

		if(args!=null&&!StringUtils.isNullOrEmpty(args.getString("picid"))){
			picId = args.getString("picid");
			isDesigner=args.getString("isdesigner");
			isUp = false;
			// Kept so that initQuestions and initIdeabooks can inflate row layouts later, when
			// they run from mHandler posts long after initView returns.
			layoutInflater = inflater;
			// 页面各个设置加载层

			initPageLoadLayer(view);
			
			ll_userinfo = (LinearLayout) view.findViewById(R.id.ll_userinfo);
			iv_userface = (ImageView) view.findViewById(R.id.iv_userface);
			tv_username = (TextView) view.findViewById(R.id.tv_username);
			tv_userjob = (TextView) view.findViewById(R.id.tv_userjob);
			iv_designer_stars = (ImageView) view.findViewById(R.id.iv_designer_stars);
			tv_comment_number = (TextView) view.findViewById(R.id.tv_comment_number);
			iv_into_designer = (ImageView) view.findViewById(R.id.iv_into_designer);

			ll_online_consulting = (LinearLayout) view.findViewById(R.id.ll_online_consulting);
			ll_appointment = (LinearLayout) view.findViewById(R.id.ll_appointment);
			ll_designer_info = (LinearLayout) view.findViewById(R.id.ll_designer_info);

			rl_about_photo = (RelativeLayout) view.findViewById(R.id.rl_about_photo);
			tv_photo_description = (TextView) view.findViewById(R.id.tv_photo_description);
			tv_more_description = (TextView)view.findViewById(R.id.tv_more_description);
			
			// 底部的装修设计师
			tv_designer_name = (TextView) view.findViewById(R.id.tv_designer_name);
			tv_designer_company = (TextView) view.findViewById(R.id.tv_designer_company);
			tv_designer_praise = (TextView) view.findViewById(R.id.tv_designer_praise);
			iv_bottom_designer_icon = (ImageView)view.findViewById(R.id.iv_bottom_designer_icon);
			
			otherPhotosContainer = (LinearLayout) view.findViewById(R.id.otherPhotosContainerPre);
			otherPicScrollView = (HorizontalScrollView) view.findViewById(R.id.otherScrollviewPre);

			recommendScrollview = (HorizontalScrollView) view.findViewById(R.id.recommendScrollviewPre);
			recommendPhotosContainer = (LinearLayout) view.findViewById(R.id.recommendPhotosContainerPre);

			ll_questions = (LinearLayout) view.findViewById(R.id.ll_questions);
			tv_questionnum = (TextView) view.findViewById(R.id.tv_questionnum);
			ll_questionlist_container = (LinearLayout) view.findViewById(R.id.ll_questionlist_container);

			ll_start_question = (LinearLayout) view.findViewById(R.id.ll_start_question);

			tv_photostorenum = (TextView) view.findViewById(R.id.tv_photostorenum);
			ll_photostored = (LinearLayout) view.findViewById(R.id.ll_photostored);

			// 头部加载
			initHeadView(inflater);
			// from_other为2时隐藏采集到灵感专辑按钮
			if(!StringUtils.isNullOrEmpty(args.getString("from_other")) && args.getString("from_other").equals("2")){
				// ll_head_addtoideabook is only non-null at this point because initHeadView ran
				// just before.
				ll_head_addtoideabook.setVisibility(View.GONE);
			}
			// setListeners also builds mytouchListener, which onResume later registers with the
			// activity.
			setListeners();
			// The load is asynchronous, so all data-driven views are filled after initView has
			// returned.
			loadPictureInfo();

			Analytics.showPageView("搜房家居-2.2.0-美图详情页");
			UtilsLog.e("picid", "PhotoPreDetailsFragment");
		}else{
			parentActivity.backFragment();
			UtilsLog.e("picid", "picid为空");
			view = null;
		}
		return view;
	}

	/**
	 * Inflates the header holding share, add-to-ideabook and back controls, and routes their
	 * clicks to onClick. The back label is replaced when any of index_position, from or from_other
	 * is non-empty. It is called from initView and also from getHeadView when headView is still
	 * null.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_photopreview, null);
		ll_head_share = (LinearLayout) headView.findViewById(R.id.ll_head_share_pre);
		ll_head_addtoideabook = (LinearLayout) headView.findViewById(R.id.ll_head_addtoideabook_pre);
		tv_photopreview_back = (TextView) headView.findViewById(R.id.tv_back);

		String index_position = getArguments().getString("index_position");
		if(!StringUtils.isNullOrEmpty(index_position)){
			tv_photopreview_back.setText("返回");
		}
		String from = getArguments().getString("from");
		String from_other = getArguments().getString("from_other");
		if(!StringUtils.isNullOrEmpty(from) || !StringUtils.isNullOrEmpty(from_other)){
			tv_photopreview_back.setText("返回");
		}
		tv_photopreview_back.setOnClickListener(this);
		ll_head_addtoideabook.setOnClickListener(this);
		ll_head_share.setOnClickListener(this);

	}

	/**
	 * Retry hook used by the base class's load-error layer. It starts a fresh full
	 * LoadPictureInfoTask before the base handling runs.
	 */
	@Override
	protected void onPageReload() {
		loadPictureInfo();
		super.onPageReload();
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
	 * Maps the online flag to one of two bottom buttons. -1 and 0 show the appointment button,
	 * while 1 and any other number show online consulting. For example, flag 0 hides
	 * ll_online_consulting and shows ll_appointment.
	 */
	private void setOnlineVisibility(int flag) {
		switch (flag) {
		case -1:
			// 预约电话
			setAppointmentVisible();
			break;
		case 0:
			// 预约电话
			setAppointmentVisible();
			break;
		case 1:
			// 在线咨询
			setOnlineVisible();
			break;
		default:
			// 默认在线咨询
			setOnlineVisible();
			break;

		}
	}

	/**
	 * A null or empty state falls back to online consulting. Otherwise the string goes through
	 * Integer.valueOf, so a non-numeric state throws NumberFormatException. The posted init in
	 * LoadPictureInfoTask catches that and shows the error layer.
	 */
	private void setOnlineVisibility(String state) {
		if (StringUtils.isNullOrEmpty(state)) {
			setOnlineVisible();
		} else {
			setOnlineVisibility(Integer.valueOf(state));
		}
	}

	/********************************************************
	 * 更新底部设计师信息
	 ********************************************************/
	private void setBottomDesignerInfos() {

		// 注意是设计师的在线情况，而非设计师Activity的在线情况
		setOnlineVisibility(currentDesignerOnlineState);
		
		//我要咨询
		designerOnliceConsultingClickListener =new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 // The TongJiTask is fired with "0", picId and solvivoId before the chat opens, and
				 // its outcome does not block the chat.
				 new DesignerDetailsFragment.TongJiTask("0",picId,picture.solvivoId).execute();
	               
				  //首先发送一条默认的消息
                String message = "我正在关注您的设计作品，希望和您了解更多细节";
                // The chat opens with a preset first message, because "send" is true. agentname is
                // the local nickname from UtilsVar. toagentname is set only for isDesigner "1"
                // (company name) or "2" (designer name); any other value leaves it out.
                final Intent intent = new Intent(parentActivity, ChatActivity.class);
                intent.putExtra("message",message);
                intent.putExtra("send",true);
                // The recipient id is the picture's solvivoName prefixed with "h:".
                intent.putExtra("to", "h:"+picture.solvivoName); //其中to表示用户标识 
                intent.putExtra("agentname",UtilsVar.nickname); 
                //针对不同的接口，打开和聊天页面不同的字段
                if("1".equals(isDesigner)){
                	intent.putExtra("toagentname",picture.CompanyName);
				}else if("2".equals(isDesigner)){
					intent.putExtra("toagentname",picture.DesigerName);
				}
			
				startActivity(intent);
			}
		};

		
		//设计师信息跳转，首先判断是不是设计师
		designerInfoClickListener =new OnClickListener() {
			
			// Only isDesigner "2" navigates; for any other value, clicks on the icon and the info
			// bar do nothing. A cached DesignerDetailsFragment has its arguments overwritten, so
			// it always receives the current picture's designer.
			@Override
			public void onClick(View v) {
				if("2".equals(isDesigner)){
					if(designerDetailsFragment == null)
					{
						designerDetailsFragment = new DesignerDetailsFragment();
						Bundle argsToDesigner = new Bundle();
						setDesignerArgs(argsToDesigner);
						designerDetailsFragment.setArguments(argsToDesigner);
					}else {
						setDesignerArgs(designerDetailsFragment.getArguments());
					}
					parentActivity.startFragment(designerDetailsFragment, true);
				}
				
			}

			// Writes the designer id, caller tag, phone and score into the given bundle. It is
			// used both for a fresh bundle and for the cached fragment's existing one.
			private void setDesignerArgs(Bundle argsToDesigner) {
				argsToDesigner.putString("dsgId", picture.solvivoId);
				argsToDesigner.putString("from", "PhotoPreDetailsFragment");
				argsToDesigner.putString("call", picture.ExtTel);
				argsToDesigner.putString("pjscore", picture.pjscore);
			}
		};
		
		
		// Name and company each pass through StringUtils.getSubString with a limit of 16 before
		// display.
		tv_designer_name.setText(StringUtils.getSubString(picture.ReaName, 16, false));
		tv_designer_company.setText(StringUtils.getSubString(picture.CompanyName, 16, false));
		// The praise row is shown only for a non-empty score that does not parse to 0.0. For
		// example, "4.5" shows the coloured formatted score, while "0" or "0.00" hides the row. A
		// non-numeric score throws from Float.valueOf.
		if (!StringUtils.isNullOrEmpty(picture.pjscore) && !Float.valueOf(picture.pjscore).equals(Float.valueOf("0.0"))) {
			if (tv_designer_praise.getVisibility() == View.GONE) {
				tv_designer_praise.setVisibility(View.VISIBLE);
			}
			tv_designer_praise.setText(Html.fromHtml("口碑: "
					+ StringUtils.getColordText(parentActivity.getApplicationContext(), StringUtils.formatNumber(picture.pjscore.trim())
							, R.color.pjScore)+"分"));
		} else{
			tv_designer_praise.setVisibility(View.GONE);
		}
		// runOnUiThread runs the runnable at once when the caller is already on the UI thread,
		// which it is in the mHandler-posted path.
		parentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				imageLoader.displayImage(StringUtils.getImgPath(picture.MemLogo,300,300,true), iv_bottom_designer_icon,imageDisplayOptions);
			}
		});
		// The icon and the info bar share designerInfoClickListener. ll_appointment keeps the
		// page-level listener set in setListeners.
		iv_bottom_designer_icon.setOnClickListener(designerInfoClickListener);
		ll_online_consulting.setOnClickListener(designerOnliceConsultingClickListener );
		ll_designer_info.setOnClickListener(designerInfoClickListener);
	}

	/**
	 * 初始化美图信息,下载各信息
	 */
	private void loadPictureInfo() {
        // Every call starts a new task, and nothing cancels one that is already running.
        new LoadPictureInfoTask().execute();
	}

	/**
	 * Registers the page's own click targets. It also builds the gesture detector and
	 * mytouchListener, which onResume hands to the activity and onPause removes.
	 */
	private void setListeners() {
		ll_iv_close.setOnClickListener(this);
		ll_userinfo.setOnClickListener(this);
		ll_start_question.setOnClickListener(this);

		ll_appointment.setOnClickListener(this);
		// Each qualifying fling must meet four conditions. It must move at least 100dp downward
		// (e1 minus e2 in raw Y at most minus 100dp) and drift under 40dp sideways. It must start
		// while the scroll view is at the top, and this page's TAG must be the activity's current
		// picture-page flag. The first such fling only sets isUp; the second closes the page.
		gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 顶部向下滑动：第一次只做标记，第二次返回上一页
                try {
                    if (parentActivity.getCurrentPageTAGFlagForPicture().equals(TAG) && e1.getRawY() - e2.getRawY() <= -DensityUtil.dip2px(parentActivity, 100.0f)
                            && Math.abs(e1.getRawX() - e2.getRawX()) < DensityUtil.dip2px(parentActivity, 40.0f) && sv_photopreview_container.getScrollY() <= 0 && !isUp) {
						isUp = true;
					} else if (parentActivity.getCurrentPageTAGFlagForPicture().equals(TAG) && e1.getRawY() - e2.getRawY() <= -DensityUtil.dip2px(parentActivity, 100.0f)
							&& Math.abs(e1.getRawX() - e2.getRawX()) < DensityUtil.dip2px(parentActivity, 40.0f) && sv_photopreview_container.getScrollY() <= 0 && isUp){
						// onPause is called directly so the touch listener is removed from the
						// activity before the fragment is popped.
						onPause();
						parentActivity.backFragment();
					}
                } catch (NullPointerException e) {

                }
                // Returns false on every path, so the fling callback itself never reports the
                // event as handled.
                return false;
            }
        });
		// Both activity hooks feed the same detector, so events arriving through onTouchEvent and
		// through dispatchTouchEvent are each counted by gd.
		mytouchListener = new BaseFragmentActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				gd.onTouchEvent(event);
			}

			@Override
			public void dispatchTouchEvent(MotionEvent event) {
				// When the detector reports the event as handled, its action is rewritten to
				// ACTION_CANCEL.
				if (gd.onTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		};
	}

	/** 初始化美图基本信息 */
	/*** 设计师信息****************************************************************************************/
	private void initCommonData(Picture pictrue) {

		// The parameter pictrue and the field picture are the same object when called from
		// LoadPictureInfoTask, and this method reads from both.
		currentDesignerOnlineState = picture.isonline;

		if (picture != null) {

			// The designer logo is loaded without a target view and set only when the bitmap is
			// non-null, so a failure leaves iv_userface unchanged.
			imageLoader.loadImage(StringUtils.getImgPath(picture.MemLogo,300,300,true), new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
				}

				public void onLoadingFailed(String imageUri, View view,
						com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				}

				public void onLoadingComplete(String imageUri, View view,
						android.graphics.Bitmap loadedImage) {
					if (loadedImage != null) {
						Bitmap icon = loadedImage;
						iv_userface.setImageBitmap(icon);
					}

				}

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			tv_userjob.setText(picture.CompanyName);
			tv_username.setText(picture.DesigerName);
			// An empty description hides the whole about-photo section.
			if (StringUtils.isNullOrEmpty(picture.description)) {
				rl_about_photo.setVisibility(View.GONE);
			} else {
				rl_about_photo.setVisibility(View.VISIBLE);
				tv_photo_description.setText(picture.description);
			}
		}

		try {
			// PjStar maps 0 and 1 to one star and 2 to 4 to their own drawables. Anything else,
			// including values above 4 and negatives, shows five stars; for example, "3" shows
			// threestar. A non-numeric PjStar or PjCount is swallowed by the catch, which also
			// skips the comment-count lines.
			int starlevel = 0;
			if (!StringUtils.isNullOrEmpty(picture.PjStar))
				starlevel = Integer.parseInt(pictrue.PjStar);
			if (starlevel == 0) {
				iv_designer_stars.setImageResource(R.drawable.onestar);
			} else if (starlevel == 1) {
				iv_designer_stars.setImageResource(R.drawable.onestar);
			} else if (starlevel == 2) {
				iv_designer_stars.setImageResource(R.drawable.twostar);
			} else if (starlevel == 3) {
				iv_designer_stars.setImageResource(R.drawable.threestar);
			} else if (starlevel == 4) {
				iv_designer_stars.setImageResource(R.drawable.fourstar);
			} else {
				iv_designer_stars.setImageResource(R.drawable.fivestar);
			}
			// A count of exactly 0 hides both the count text and the stars. Nothing later in this
			// method makes them visible again.
			if (!StringUtils.isNullOrEmpty(pictrue.PjCount)) {
				tv_comment_number.setText(new StringBuilder().append(pictrue.PjCount).append(" 条评论").toString());
				if (Integer.parseInt(pictrue.PjCount) == 0) {
					tv_comment_number.setVisibility(View.GONE);
					iv_designer_stars.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
		// This parse sits outside the try above, so a non-numeric IsNewDesigner throws out of
		// initCommonData. An empty value or 0 hides the arrow and makes ll_userinfo unclickable.
		int isnewdesigner = 0;
		if (!StringUtils.isNullOrEmpty(picture.IsNewDesigner))
			isnewdesigner = Integer.parseInt(picture.IsNewDesigner);
		if (isnewdesigner == 0) {
			iv_into_designer.setVisibility(View.GONE);
			ll_userinfo.setClickable(false);
		} else {
			iv_into_designer.setVisibility(View.VISIBLE);
		}
		// getLineCount and getWidth only hold real values after layout, so this runs once at the
		// next layout and removes itself. Text over two lines is ellipsized to two lines' width
		// minus six text sizes. Example: content width 300px and text size 20px give 2*300-120 =
		// 480px before the ellipsis.
		tv_photo_description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tv_photo_description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (tv_photo_description.getLineCount() > 2) {
					tv_more_description.setVisibility(View.VISIBLE);
					TextPaint paint = tv_photo_description.getPaint();
					int paddingLeft = tv_photo_description.getPaddingLeft();
					int paddingRight = tv_photo_description.getPaddingRight();
					int bufferWidth = (int) (paint.getTextSize() * 6);
					int availableTextWidth = 2 * (tv_photo_description.getWidth() - paddingLeft - paddingRight) - bufferWidth;
					String ellipsizeStr = (String) TextUtils.ellipsize(picture.description, paint, availableTextWidth, TextUtils.TruncateAt.END);
					tv_photo_description.setText(ellipsizeStr);
				} else {
					tv_more_description.setVisibility(View.GONE);
				}
			}
		});
		// Expands only while the label still shows its initial text. It raises max lines to 1024,
		// restores the full description and hides the label, so it can act once per ellipsized
		// layout.
		tv_more_description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "点击关于美图更多", 1);
				if ("更多".equals(tv_more_description.getText().toString())) {
					tv_photo_description.setMaxLines(1024);
					tv_photo_description.setText(picture.description);
					tv_more_description.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 初始化同案例中其它美图 */
	private void initOtherPhotos(ArrayList<PictureSimp> pictures) {
		// 同案例的其它美图
		if (pictures != null) {
			// Copies designer fields from picture into every entry, so PhotoDetailsFragment
			// receives them along with the list. picture is assigned by the parse thread before
			// this is posted.
			int totalNum = pictures.size();
			// Asks the strip's parents not to intercept the current touch stream, so a horizontal
			// swipe is not taken by the vertical ScrollView.
			otherPicScrollView.requestDisallowInterceptTouchEvent(true);
			for (int i = 0; i < pictures.size(); i++) {
				pictures.get(i).companyname = picture.CompanyName;
				pictures.get(i).pjScore = picture.pjscore;
				pictures.get(i).MemberLogo = picture.MemLogo;
				pictures.get(i).IsDesigner = isDesigner;
				pictures.get(i).SolvivoID = picture.solvivoId;
				pictures.get(i).SolvivoName = picture.solvivoName;
				pictures.get(i).RealName = picture.ReaName;
				pictures.get(i).ExtTel = picture.ExtTel;

				pictures.get(i).isonline = picture.isonline;

				// Each thumbnail starts as the centred loading placeholder from createImageView
				// and switches to CENTER_CROP once its bitmap arrives.
				final ImageView imgImageView = createImageView();
				otherPhotosContainer.addView(imgImageView);
				String url = pictures.get(i).picurl;
				imageLoader.displayImage(StringUtils.getImgPath(url,200,200,true), imgImageView, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgImageView.setImageBitmap(loadedImage);
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				// The loop index is captured per thumbnail. A click sends that index as
				// "position", 1 as "from" and the whole otherPictures list as "PictrueSimpList" to
				// the shared detailFragment.
				final int position = i;
				final PictureSimp pic = pictures.get(i);
				imgImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "点击同案例中其他美图", 1);
						if (pic != null) {
							// 跳转到大图页面
							Activity parentAct = getActivity();
							if (detailFragment == null) {
								Bundle args = new Bundle();
								setPhotoDetailsArgs(args);
								detailFragment = new PhotoDetailsFragment();
								detailFragment.setArguments(args);
							} else
								setPhotoDetailsArgs(detailFragment.getArguments());
							
							// Navigation happens only when the hosting activity is a
							// BaseFragmentActivity.
							if(parentAct instanceof BaseFragmentActivity){
								parentActivity.startFragment(detailFragment,true);
							}
						}
					}

					private void setPhotoDetailsArgs(Bundle args) {
						args.putInt("position", position);
						args.putInt("from", 1);
						args.putParcelableArrayList("PictrueSimpList", otherPictures);
					}
				});
			}

			otherPhotosContainer.requestLayout();

		}
	}
	/**
	 * Builds an 80x80dp thumbnail with a 4dp left margin and the loading01 placeholder, centred
	 * until the real image replaces it.
	 */
	private ImageView createImageView() {
		final ImageView imgImageView = new ImageView(parentActivity.getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(parentActivity.getApplicationContext(), 80),
				DensityUtil.dip2px(parentActivity.getApplicationContext(), 80));
		params.setMargins(DensityUtil.dip2px(parentActivity.getApplicationContext(), 4), 0, 0, 0);
		imgImageView.setLayoutParams(params);
		imgImageView.setImageResource(R.drawable.loading01);
		imgImageView.setScaleType(ImageView.ScaleType.CENTER);
		return imgImageView;
	}

	/** 初始化我们可能尊喜欢的美图 */
	private void initRecommendPhotos(ArrayList<PictureSimp> pictures) {
		// The loop bound comes from pictures, but URLs and the list handed to PhotoDetailsFragment
		// come from the appFavatPictures field. The two are the same list when called from
		// LoadPictureInfoTask. Unlike initOtherPhotos, no designer fields are copied into the
		// entries.
		if (pictures != null) {
			recommendScrollview.requestDisallowInterceptTouchEvent(true);
			for (int i = 0; i < pictures.size(); i++) {
				final ImageView imgImageView = createImageView();
				recommendPhotosContainer.addView(imgImageView);
				String url = appFavatPictures.get(i).picurl;
				imageLoader.displayImage(StringUtils.getImgPath(url,200,200,true), imgImageView, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgImageView.setImageBitmap(loadedImage);
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

				final int position = i;
				final PictureSimp pic = pictures.get(i);

				imgImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "点击猜你喜欢图片", 1);
						if (pic != null) {
							// 跳转到大图页面

							if (detailFragment == null) {
								Bundle args = new Bundle();
								setPhotoDetailArgs(args);
								detailFragment = new PhotoDetailsFragment();
								detailFragment.setArguments(args);
							} else
								setPhotoDetailArgs(detailFragment.getArguments());

							if (parentActivity instanceof BaseFragmentActivity) {
								parentActivity.startFragment(detailFragment, true);
							}
						}
					}

					private void setPhotoDetailArgs(Bundle args) {
						args.putInt("position", position);
						args.putInt("from", 1);
						args.putParcelableArrayList("PictrueSimpList", appFavatPictures);
					}
				});

			}
			recommendPhotosContainer.requestLayout();
		}
	}
	/** 初始化人气问答 */
	private void initQuestions(final List<Question> qList) {
		// A null list hides the section and clears the count. Otherwise the container is emptied
		// first, so a question-only reload replaces the rows instead of appending to them.
		if (qList != null) {
			tv_questionnum.setVisibility(View.VISIBLE);
			ll_questions.setVisibility(View.VISIBLE);
			int size = qList.size();
			tv_questionnum.setText(size+"个提问");
			ll_questionlist_container.requestDisallowInterceptTouchEvent(true);
			ll_questionlist_container.removeAllViews();
			// Rows are added from last to first, so parsed [q1, q2, q3] shows q3, q2, q1. The
			// count label uses the full size even when null entries are skipped.
			for (int i = size - 1; i >= 0; i--) {
				View view = layoutInflater.inflate(R.layout.photodetails_ask_item, null);
				final Question question = qList.get(i);
				if (view != null && question != null) {
					TextView tvAskCaption = (TextView) view.findViewById(R.id.tvAskCaption);
					// The title and content are joined by a "?".
					tvAskCaption.setText(question.QTitle + "?" + question.QContent);

					TextView tvAnswerCount = (TextView) view.findViewById(R.id.tvAnswerCount);
					// Only the exact string "0" hides the answer count. Any other value, null
					// included, is shown with the suffix.
					if("0".equals(question.AnswerCount)){
						tvAnswerCount.setVisibility(View.GONE);
					}else{
						tvAnswerCount.setVisibility(View.VISIBLE);
						tvAnswerCount.setText(question.AnswerCount + "个回答");
					}

					ll_questionlist_container.addView(view);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "点击问题", 1);
							if (questionListFragment == null) {
								questionListFragment = new AnswersListFragment();
								Bundle args = new Bundle();
								setQuestionListArgs(args);
								questionListFragment.setArguments(args);

							} else {
								setQuestionListArgs(questionListFragment.getArguments());
							}
							// The refresh listener is reattached on every click, so the answers
							// page always calls back into this instance. The callback swaps picId,
							// sets isRefreshQuestionOrder and reloads, so only the questions are
							// redrawn.
							questionListFragment.setOnRefreshQuestionOrderListener(new AnswersListFragment.OnRefreshQuestionOrderListener() {

								@Override
								public void onRefreshQOrder(String pid) {
									picId = pid;
									isRefreshQuestionOrder = true;
									loadPictureInfo();
								}
							});

							parentActivity.startFragment(questionListFragment, true);
						}

						// The whole picture object is passed serialized alongside its URL,
						// designer flag, name and phone.
						private void setQuestionListArgs(Bundle args) {
							
							args.putString("qid", question.Qid);
							args.putString("answercount",question.AnswerCount);
							args.putSerializable("pic",picture);
							args.putString("picurl", picture.picurl);
							
							args.putString("isdesigner", isDesigner);
							args.putString("realname", picture.ReaName);
							args.putString("call", picture.ExtTel);
							
						}
					});
				}
			}
			ll_questionlist_container.requestLayout();
		} else {
			tv_questionnum.setText("");
			tv_questionnum.setVisibility(View.GONE);
			ll_questions.setVisibility(View.GONE);
		}
	}

	/** 初始化采集到的灵感专辑 */
	private void initIdeabooks(List<Ideabooks> books) {
		// 采集到的灵感专辑
		int MAX_IDEABOOKS_ITEMS = 5;
		if (books != null) {
			// realSize comes from picture.CollectNum, not from books, and the row count is the
			// smallest of realSize, 5 and books.size(). Example: CollectNum "12" with 3 parsed
			// books gives a label reporting 12 and 3 rows. A non-numeric CollectNum throws
			// NumberFormatException to the caller.
			int realSize = Integer.parseInt(picture.CollectNum);
			final int size = Math.min(realSize <= MAX_IDEABOOKS_ITEMS ? realSize : MAX_IDEABOOKS_ITEMS, books.size());
			tv_photostorenum.setText("这张美图被采集到" + realSize + "个灵感专辑里");
			ll_photostored.requestDisallowInterceptTouchEvent(true);
			for (int i = 0; i < size; i++) {
				// 灵感专辑子项布局
				View view = layoutInflater.inflate(R.layout.photodetailspreview_ideabook_item, null);
				// Rows are limited to the entries that books holds.
				Ideabooks ideabook = books.get(i);
				if (view != null && ideabook != null) {

					// 采集灵感专辑的用户 头像
					ImageView img = (ImageView) view.findViewById(R.id.img_userface);
					String url = ideabook.MemLogo;
					if (url != null) {
						imageLoader.displayImage(url, img);
					}
					// 此人采集了他的美图
					TextView tvIdeabookCaption = (TextView) view.findViewById(R.id.tv_ideabook_caption);
					// The collector's name is wrapped in bold tags and the string goes through
					// Html.fromHtml.
					String title = "被<b>" + ideabook.SolvivoName + "</b>采集到" + ideabook.SpecialName;
					tvIdeabookCaption.setText(Html.fromHtml(title));

					// 采集灵感专辑的时间
					TextView tvCreateTime = (TextView) view.findViewById(R.id.tv_createtime);
					// If formatting fails, the time view keeps whatever text the layout gave it.
					try {
						tvCreateTime.setText(StringUtils.GetDateFormartString(ideabook.CreateTime));
					} catch (Exception e) {
					}
					ll_photostored.addView(view);
				}
			}
			ll_photostored.requestLayout();
		} else {
			tv_photostorenum.setText("");
			ll_photostored.setVisibility(View.GONE);
		}
	}

	/**
	 * Locks the page to portrait and records in MemoryCache that the current activity is not
	 * landscape.
	 */
	@Override
	protected int getScrrenOrientation() {
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return Window.FEATURE_PROGRESS;
	}

	/**
	 * Passes on initView's result, logging when it is null because the picid was missing.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initView(inflater, container, savedInstanceState);
		if (view == null) {
			UtilsLog.e("picid", "view为空");
			view = null;
		}
		return view;
	}

	/**
	 * May run before initView has built the header, in which case it inflates the header with the
	 * application context.
	 */
	@Override
	protected View getHeadView() {
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_close:
			Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "点击叉关闭美图详情页", 1);
			parentActivity.backFragment();
			break;
		case R.id.tv_back:
			Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "返回", 1);
			parentActivity.backFragment();

			break;
		case R.id.ll_head_addtoideabook_pre:
			// 采集到灵感专辑
			addToIdeabook();
			break;
		case R.id.ll_head_share_pre:
			Analytics.trackEvent("搜房家居-2.2.0-美图详情页","点击" , "分享", 1);
			// A new popup is built on each tap and stored in sharePoupupWindow, the field that
			// OnShareButtonClick dismisses.
			sharePoupupWindow = new SharePoupupWindow(parentActivity.getApplicationContext(), new OnShareButtonClick());
			sharePoupupWindow.showAtLocation(rl_photo_preview_detail, Gravity.CENTER, 0, 0);
			sharePoupupWindow.update();
			break;

		case R.id.ll_appointment:
			startAppointment();
			break;

		// 点击装修设计师信息
		case R.id.ll_userinfo:
			// Sets only dsgId and from, whereas designerInfoClickListener also writes call and
			// pjscore. A cached fragment therefore keeps any earlier values for those two keys.
			if (designerDetailsFragment == null) {
				designerDetailsFragment = new DesignerDetailsFragment();
				Bundle argsToDesigner = new Bundle();
				argsToDesigner.putString("dsgId", picture.solvivoId);
				argsToDesigner.putString("from", TAG);
				designerDetailsFragment.setArguments(argsToDesigner);
			} else {
				designerDetailsFragment.getArguments().putString("dsgId",picture.solvivoId);
				designerDetailsFragment.getArguments().putString("from", TAG);
			}
			parentActivity.startFragment(designerDetailsFragment, true);

			break;

		// 点击"我要提问"
		case R.id.ll_start_question:
			Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "我要提问", 1);
			// Does nothing until picture has loaded. A new AskDesignerFragment is built on every
			// tap. Its submit callback stores the returned pid and sets reloadForQuestions, so the
			// reload only redraws the questions.
			if (picture != null) {

				askFragment = new AskDesignerFragment();
				Bundle args = new Bundle();
				args.putString("picid", picId);
				args.putString("picurl", picture.picurl);
				askFragment.setArguments(args);
				askFragment.setSubmitQuestionListener(new AskDesignerFragment.OnSubmitQuestionListener() {
					@Override
					public void refreshDetails(String pid) {
						picId = pid;
						reloadForQuestions = true;
						loadPictureInfo();
					}
				});

				// When logged out, the login success listener first pops the login page and then
				// opens the ask page. When logged in, the ask page opens directly.
				boolean loginState2 = mApplication.getLoginState();
				if (!loginState2) {

					if (loginFragment==null) {
						loginFragment = new LoginFragment(); 
					}
					loginFragment.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {
						public void onLoginSuccessed() {
							parentActivity.backFragment();
							parentActivity.startFragment(askFragment, true);
						}
					});
					parentActivity.startFragment(loginFragment, true);
				} else {
					parentActivity.startFragment(askFragment, true);
				}
			}
			break;

		default:
			break;
		}
	}

	// 采集到灵感专辑
	private void addToIdeabook() {
		Analytics.trackEvent("搜房家居-2.2.0-美图详情页", "点击", "采集到灵感专辑", 1);

		// 判断是否登录，未登录则进入登录页面；已登录直接进入采集页面
		boolean loginState = mApplication.getLoginState();
		if (!loginState) {
			if (loginFragment==null) {
				loginFragment = new LoginFragment();
			}
			// Clears any success listener left by the ask or share flows, so no follow-up page is
			// opened after login from here.
			loginFragment.setOnLoginSuccessedListener(null);
			parentActivity.startFragment(loginFragment, true);
		} else {
			// The collect fragment is created once and afterwards reused with the current picture
			// written into its arguments.
			if (collectFragment==null) {
				collectFragment = new CollectIdeabookFragment();
				Bundle arguments = new Bundle();
				arguments.putSerializable("picture", picture);
				collectFragment.setArguments(arguments);
			}else{
				collectFragment.getArguments().putSerializable("picture", picture);
			}
			parentActivity.startFragment(collectFragment, true);
		}
	}

	/**
	 * A new appointment fragment is created on each tap, keyed by the picture's solvivoId.
	 */
	private void startAppointment() {
		appointFragment = new AppointFragment();
		Bundle bundle = new Bundle();
		bundle.putString("solvivoID", picture.solvivoId);
		appointFragment.setArguments(bundle);

		parentActivity.startFragment(appointFragment, true);
	}
	 
	/**
	 * Registers the touch listener and marks this page as the current picture page; onFling checks
	 * that flag before acting.
	 */
	@Override
	public void onResume() {
		
		parentActivity.registerMyTouchListener(mytouchListener);
		parentActivity.setCurrentPageTAGFlagForPicture(TAG);
		
		super.onResume();
	}

	/**
	 * Also reached directly from onFling before closing, so the listener is removed before the
	 * page is popped.
	 */
	@Override
	public void onPause() {
		parentActivity.removeMyTouchListener(mytouchListener);
		super.onPause();
	}

	/**
	 * Looks up the cached full-size image under the URL built from picture.picurl and
	 * SFJApplication's maxLength. Returns its absolute path only when that file exists, and an
	 * empty string otherwise; the share calls receive whichever of the two it returns.
	 */
	private String getfilePath() {
		String filePath = "";
		if (picture != null) {
			File imgFile = getLocalImgFile(StringUtils.getImgPath(picture.picurl,SFJApplication.getInstance().maxLength
					,SFJApplication.getInstance().maxLength,true));
			if (imgFile != null && imgFile.exists()) {
				filePath = imgFile.getAbsolutePath();// 大图
			}
		}
		return filePath;
	}

	/**
	 * Returns null for an empty URL or when the cache lookup throws.
	 */
	private File getLocalImgFile(String imgUrl) {
		File file = null;
		try {
			if (!StringUtils.isNullOrEmpty(imgUrl)) {
				file = ImageFileCache.getInstance().getFile(imgUrl);
			}
		} catch (Exception e) {
		}
		return file;
	}

	/**
	 * 加载美图信息
	 */
	protected class LoadPictureInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests the DETAILPIC command for picId with pictype "1". Any exception is printed and
		 * yields null, which onPostExecute treats as a failed load.
		 */
		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("messagename", APPConfiguration.Network.ActionCommand.DETAILPIC);
			maps.put("picid", picId);
			maps.put("pictype", "1");
			String result = null;
			try {
				result = HttpApi.getString(maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Runs on the UI thread. It marks the page as loaded as soon as any response arrives,
		 * parses on a new Thread so the XML work stays off the UI thread, and posts view updates
		 * back through mHandler.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					onPageLoadSuccess();
					final String xmlStr = result;
					// Both question-only flags are cleared before parsing, and each branch
					// re-parses only the Question entries. If that parse throws, questions keeps
					// its last value and the list is rebuilt from it.
					if (reloadForQuestions) {
						reloadForQuestions = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									questions = XmlParserManager.getBeanList(xmlStr, "Question", Question.class);
								} catch (Exception e) {
									e.printStackTrace();
								}

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										initQuestions(questions);
									}
								});
							}
						}).start();
					} else if (isRefreshQuestionOrder) {
						isRefreshQuestionOrder = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									questions = XmlParserManager.getBeanList(xmlStr, "Question", Question.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										initQuestions(questions);
									}
								});
							}
						}).start();
					} else {
						// Full load: every section is parsed first and the views are filled only
						// after all five lists are assigned.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Any parse failure shows the error layer. Fields that were not
									// reached keep their previous values, and the posted init
									// does not run.
									picture = XmlParserManager.getQueryResult(xmlStr, "picinfo", Picture.class)
											.getList().get(0);
									otherPictures = XmlParserManager.getBeanList(xmlStr, "UserOtherPic",
											PictureSimp.class);

									appFavatPictures = XmlParserManager.getBeanList(xmlStr, "FavaritePic",
											PictureSimp.class);

									questions = XmlParserManager.getBeanList(xmlStr, "Question", Question.class);

									ideabooks = XmlParserManager.getBeanList(xmlStr, "SpecialPic", Ideabooks.class);

								} catch (Exception e) {
									e.printStackTrace();
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											onPageLoadError();
										}
									});
									return;
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											// The order matters. Any exception in an earlier init
											// step skips everything after it, including
											// setBottomDesignerInfos, and shows the error layer.
											initCommonData(picture);

											// 初始化同案例中其它美图
											initOtherPhotos(otherPictures);

											// 初始化我们可能尊喜欢的美图
											initRecommendPhotos(appFavatPictures);

											// 初始化人气问答
											initQuestions(questions);

											// 初始化采集到的灵感专辑
											initIdeabooks(ideabooks);

											// 初始化底部设计师信息
											setBottomDesignerInfos();
										} catch (Exception e) {
											// 初始化页面信息出错
											onPageLoadError();
										}
									}

								});
							}
						}).start();
					}
				} else {
					// A failed request during a question-only reload just clears both flags and
					// leaves the page as it was. Only a failed full load shows the error layer.
					if (reloadForQuestions || isRefreshQuestionOrder) {
						reloadForQuestions = false;
						isRefreshQuestionOrder = false;
					} else {
						onPageLoadError();
					}
				}
			} catch (Exception e) {
				// Covers exceptions thrown while dispatching to a branch, such as from
				// onPageLoadSuccess.
				e.printStackTrace();
				onPageLoadError();
			}

		}

	}

	/**
	 * Handles the buttons inside SharePoupupWindow. Every listed id dismisses the popup, while the
	 * default case does nothing. With no picture loaded, it only shows a toast and dismisses.
	 */
	public class OnShareButtonClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (picture == null) {
				ToastUtils.show("当前图片为空,不能分享");
				sharePoupupWindow.dismiss();
			} else {
				File imgFile;
				switch (v.getId()) {
				case R.id.btnSharedissin:
					sharePoupupWindow.dismiss();
					break;
				case R.id.imgZNMessage:
					// When logged out, the login page opens and the share popup closes. On login
					// success it pops the login page and shows SendZNmsmPopupWindow centred on
					// rl_photo_preview_detail.
					boolean loginState = mApplication.getLoginState();
					if (!loginState) {
						if (loginFragment == null) {
							loginFragment = new LoginFragment();
						}
						loginFragment.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {
							public void onLoginSuccessed() {
								parentActivity.backFragment();
								sharePoupupWindow.dismiss();
								SendZNmsmPopupWindow sendZNmsmPopupWindow = new SendZNmsmPopupWindow(mApplication);
								sendZNmsmPopupWindow.showAtLocation(rl_photo_preview_detail, Gravity.CENTER, 0, 0);
								sendZNmsmPopupWindow.update();
							}
						});
						parentActivity.startFragment(loginFragment, true);
						sharePoupupWindow.dismiss();
					} else {
						sharePoupupWindow.dismiss();
						SendZNmsmPopupWindow sendZNmsmPopupWindow = new SendZNmsmPopupWindow(mApplication);
						sendZNmsmPopupWindow.showAtLocation(rl_photo_preview_detail, Gravity.CENTER, 0, 0);
						sendZNmsmPopupWindow.update();
					}
					break;
				// IntentUtils.share receives a target package, a subject, the text and
				// getfilePath(). That path is empty when the full image is not cached.
				case R.id.imgWeibo:
					IntentUtils.share(parentActivity,"com.sina.weibo","来自示例应用装修效果图的分享",
							"我在【示例应用】发现这张装修效果图，很喜欢，分享给大家http://album.example/album/",getfilePath());
					sharePoupupWindow.dismiss();
					break;
				case R.id.imgQQqun:
					// The description and designer name are joined by "/", and the share URL
					// follows the name with no separator. For example, description "A", name "B"
					// and URL "U" give "A/BU".
					String shareContent = picture.description + "/" + picture.DesigerName + picture.shareurl;
					// Starts the dedicated share activity, passing the share URL, a title, the
					// picture URL, the summary built above and an app name as extras.
					Intent intent = new Intent(parentActivity.getApplicationContext(), QQShareActivity.class);
					intent.putExtra("targetUrl", picture.shareurl);
					intent.putExtra("title", "来自示例应用的分享");
					intent.putExtra("imageUrl", picture.picurl);
					intent.putExtra("summary", shareContent);
					intent.putExtra("appName", "示例应用");
					parentActivity.startActivity(intent);
					sharePoupupWindow.dismiss();
					sharePoupupWindow.dismiss();
					break;
				case R.id.imgQQspace:
					 shareContent=picture.description + "/" + picture.DesigerName + picture.shareurl;
					IntentUtils.share(parentActivity,"com.qzone","来自示例应用装修效果图的分享",shareContent,getfilePath());
					sharePoupupWindow.dismiss();
					break;
				case R.id.imgEmail:
					shareContent = picture.description + "/" + picture.DesigerName + picture.shareurl;
					IntentUtils.share(parentActivity,"com.android.email","来自示例应用装修效果图的分享",shareContent,getfilePath());
					sharePoupupWindow.dismiss();
					break;
				case R.id.imgMessage:
						shareContent = picture.description + "/"+ picture.DesigerName + picture.shareurl;
						IntentUtils.share(parentActivity,"com.android.mms","来自示例应用装修效果图的分享",shareContent,getfilePath());
					sharePoupupWindow.dismiss();
					break;
				// Copies picture.picurl, not the share URL, to the clipboard.
				case R.id.imgHerpLink:
					StringUtils.copyToClipboard(picture.picurl, parentActivity);
					sharePoupupWindow.dismiss();
					ToastUtils.show("链接已复制");
					break;
				// Proceeds only when the full-size image is in the local file cache, and otherwise
				// shows a toast. This case and the next differ in the "4" or "3" argument passed
				// to IntentUtils.shareWeixin.
				case R.id.imgWeixinFriend:
					shareContent = picture.description + "/"+ picture.DesigerName + picture.shareurl;
					imgFile = getLocalImgFile(StringUtils.getImgPath(picture.picurl,SFJApplication.getInstance().maxLength
							,SFJApplication.getInstance().maxLength,true));
					if (imgFile != null && imgFile.exists()) {
						new ImageFileCache();
						IntentUtils.shareWeixin(parentActivity.getApplicationContext(),"来自示例应用装修效果图的分享",shareContent
								,picture.picurl,picture.shareurl,"4",getfilePath());
						sharePoupupWindow.dismiss();
					} else {
						sharePoupupWindow.dismiss();
						ToastUtils.show("图片无效");
					}
					break;
				case R.id.imgWeixinHFriend:
					imgFile = getLocalImgFile(StringUtils.getImgPath(picture.picurl,SFJApplication.getInstance().maxLength
							,SFJApplication.getInstance().maxLength,true));
					if (imgFile != null && imgFile.exists()) {
						 shareContent = picture.description + "/" + picture.DesigerName + picture.shareurl;
						new ImageFileCache();
						IntentUtils.shareWeixin(parentActivity.getApplicationContext(),"来自示例应用装修效果图的分享",shareContent
								,picture.picurl,picture.shareurl,"3",getfilePath());
						sharePoupupWindow.dismiss();
					} else {
						sharePoupupWindow.dismiss();
						ToastUtils.show("图片无效");
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
