/*
 * Builds a full-screen share popup whose share-target entries are hidden when the matching app is
 * absent. The constructor inflates the layout and finds each container and icon. It then runs
 * initializeDatas, which asks IntentUtils for the installed share activities and checks several
 * package names against that list; the WeChat pair is checked through the WeChat SDK instead.
 * Every icon and the dismiss button get the same listener passed in by the caller, which has to
 * tell them apart by view id.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solvivo.home.utils.IntentUtils;
import com.norvevel.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class SharePoupupWindow extends PopupWindow {

	private Context context;
	View view;
	LinearLayout ll_share_message; // 信息
	LinearLayout ll_share_email;	//邮箱
	LinearLayout ll_share_weixinpyq; // 微信朋友圈
	LinearLayout ll_share_weixinhy;	//微信好友
	LinearLayout ll_share_weibo; // 微博
	LinearLayout ll_share_qqqun; // qq群
	LinearLayout ll_share_qqspace; // qq空间

	ImageView imgMessage, imgZNMessage, imgEmail, imgHerpLink, imgWeixinFriend, imgWeixinHFriend , imgQQqun, imgQQspace, imgWeibo;
	Button btnSharedissin;

	public SharePoupupWindow(Context context, View.OnClickListener onClicListener) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.share_popupwindow_layout, null);
		RelativeLayout rt_sharebg = (RelativeLayout) view.findViewById(R.id.rtSharebgContainer);
		// Only the background container is faded; the popup's own background drawable is set
		// separately below.
		rt_sharebg.setAlpha(0.8f);
		// 信息
		ll_share_message = (LinearLayout) view.findViewById(R.id.ll_share_message);
		// email
		ll_share_email = (LinearLayout) view.findViewById(R.id.ll_share_email);
		// 微信朋友圈
		ll_share_weixinpyq = (LinearLayout) view.findViewById(R.id.ll_share_winxinpyq);
		ll_share_weixinhy = (LinearLayout) view.findViewById(R.id.ll_share_weixinhy);
		// 微博
		ll_share_weibo = (LinearLayout) view.findViewById(R.id.ll_share_weibo);
		// QQ群
		ll_share_qqqun = (LinearLayout) view.findViewById(R.id.ll_share_qqqun);
		// Qq空间
		ll_share_qqspace = (LinearLayout) view.findViewById(R.id.ll_share_qqspace);

		imgMessage = (ImageView) view.findViewById(R.id.imgMessage);

		imgZNMessage = (ImageView) view.findViewById(R.id.imgZNMessage);

		imgEmail = (ImageView) view.findViewById(R.id.imgEmail);

		imgHerpLink = (ImageView) view.findViewById(R.id.imgHerpLink);
		
		imgWeixinFriend = (ImageView) view.findViewById(R.id.imgWeixinFriend);
		
		imgWeixinHFriend = (ImageView) view.findViewById(R.id.imgWeixinHFriend);

		imgQQqun = (ImageView) view.findViewById(R.id.imgQQqun);

		imgQQspace = (ImageView) view.findViewById(R.id.imgQQspace);

		imgWeibo = (ImageView) view.findViewById(R.id.imgWeibo);

		btnSharedissin = (Button) view.findViewById(R.id.btnSharedissin);

		this.setContentView(view);
		this.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.BottomEnterOutSlideAnim);
		// Tints the full-screen area behind the share layout with a translucent black.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Runs before the listeners are attached; hiding a container leaves its icon's listener in
		// place but out of reach.
		initializeDatas();
		imgMessage.setOnClickListener(onClicListener);

		imgZNMessage.setOnClickListener(onClicListener);

		imgEmail.setOnClickListener(onClicListener);

		imgHerpLink.setOnClickListener(onClicListener);

		imgWeixinFriend.setOnClickListener(onClicListener);

		imgWeixinHFriend.setOnClickListener(onClicListener);
		
		imgQQqun.setOnClickListener(onClicListener);

		imgQQspace.setOnClickListener(onClicListener);

		imgWeibo.setOnClickListener(onClicListener);

		btnSharedissin.setOnClickListener(onClicListener);

	}

	/**
	 * Filled once in initializeDatas and passed to each check rather than queried again.
	 */
	private List<ResolveInfo> mApps; // 本地安装的分享组件列表

	/**
	 * 如果没有安装QQ、微信、微博，则不显示该分享图标
	 */
	private void initializeDatas() {

		mApps = IntentUtils.getShareList(context);

		// 设置微博是否显示
		setVisibilityAndListener(mApps, "com.sina.weibo");
		// 设置QQ空间是否显示
		setVisibilityAndListener(mApps, "com.qzone");
		// 设置短信是否显示
		setVisibilityAndListener(mApps, "sms");
		// 设置邮箱是否显示
		setVisibilityAndListener(mApps, "com.android.email");
		// 设置QQ是否显示
		setVisibilityAndListener(mApps, "com.tencent.mobileqq");
		// 微信
		setWeixinVisibility();
	}

	/**
	 * 对微信单独处理
	 */
	private void setWeixinVisibility() {

		// The SDK reports the installation directly, so both WeChat containers are hidden together
		// when it is absent.
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (!api.isWXAppInstalled()) {
			ll_share_weixinpyq.setVisibility(View.GONE);
			ll_share_weixinhy.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据Android系统内已安装的列表，设置指定图标按钮的显示状态
	 * 
	 * @param mApps 系统已安装的应用列表
	 * @param packageName 应用的包名
	 */
	private void setVisibilityAndListener(List<ResolveInfo> mApps, String packageName) {
		ResolveInfo info = null;

		String htcSinaweibo = "com.sina.mfweibo";
		boolean isHtcMobile = false;
		ResolveInfo rehtcSinaweibo = null;

		// 遍历，找到应用
		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo rinfo = mApps.get(i);
			String pkgName = rinfo.activityInfo.applicationInfo.packageName;
			if (htcSinaweibo.equals(pkgName)) {
				isHtcMobile = true;
				rehtcSinaweibo = rinfo;
			}
			if (packageName.equals(pkgName)) {
				info = rinfo;
				break;
			}
		}

		// 防止HTC手机中安装的新浪微博叫这个包名
		if (info == null && isHtcMobile && packageName.equals("com.sina.weibo")) {
			info = rehtcSinaweibo;
		}
		// 如果没有安装相关应用，则隐藏控件button
		if (info == null) {
			if (packageName.equals("com.tencent.mobileqq")) {
				// qq分享
				ll_share_qqqun.setVisibility(View.GONE);
			}
			if (packageName.equals("com.qzone")) {
				// qq空间分享
				ll_share_qqspace.setVisibility(View.GONE);
			}
			if (packageName.equals("com.sina.weibo")) {
				// 微博分享
				ll_share_weibo.setVisibility(View.GONE);
			} else if (isHtcMobile && rehtcSinaweibo == null) {
				ll_share_weibo.setVisibility(View.GONE);
			}
		}

	}

}
