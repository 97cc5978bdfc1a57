/*
 * Event object that carries an int action code plus optional payload: a View, a source id, and
 * slide and full-screen flags. The action and source codes are the int constants in the nested
 * EventAction and EventSource holders. A sender builds the event with one of three constructors
 * and may then set the flags. A receiver reads the action to choose what to do and the source to
 * tell which screen sent it. The source starts at -1, so an event built without a source reports
 * -1.
 */
package com.solvivo.home.model;

import android.view.View;

/**
 * 事件类型
 * 
 */
public class MessageEvent {

	/**
	 * Both flags start false and change only through their setters; no constructor sets them.
	 */
	private boolean slideable; // 滑动
	private boolean isFullScrren; // 全屏
	private int action; // 选择执行动作
	private View view; // 传递的View
	/**
	 * The default of -1 marks an event with no known source. Only the action-plus-source
	 * constructor and setEventSource change it, so new
	 * MessageEvent(EventAction.BACK_HOME).getEventSource() returns -1.
	 */
	private int source = -1; // 事件来源

	/**
	 * 事件动作
	 */
	public abstract static class EventAction {
		/**
		 * Action codes mix decimal and hex values, such as 0x11A (282) and 0x12B (299). All codes
		 * here are distinct, and a new code must not reuse one, since receivers tell actions apart
		 * by this int alone. The holder class is abstract, so it serves only as a place for
		 * constants.
		 */
		public static final int CLOSE_SLIDE_MENU = 1000;// 关闭菜单
		public static final int UPDATE_WINDOW_FEATURE = 100; // 更新窗口样式
		public static final int SETFULLSCREEN = 1; // 全屏显示
		public static final int SETFULLSCREEN_HIDE_HEADER = 2; // 全屏显示,隐藏头部
		public static final int NOSETFULLSCREEN = 3; // 非全屏显示
		public static final int ORIENTATION_LANDSCAPE = 4; // 横屏显示
		public static final int ORIENTATION_PORTRAIT = 5; // 竖屏显示

		public static final int ANIMATION_HIDE_TITLEBAR = 6; // 动画隐藏titlebar
		public static final int ANIMATION_SHOW_TITLEBAR = 7; // 动画显示titlebar
		public static final int DISABLED_SLIDE = 8; // 禁止滑动栏
		public static final int ENABLE_SLIDE = 9; // 允许滑动栏
		public static final int IDEABOOKS_SHARE_ADD_HIDE = 10; // 灵感首页添加/分享 隐藏
		public static final int IDEABOOKS_SHARE_ADD_SHOW = 11; // 灵感首页添加/分享 显示
		public static final int BACK_HOME = 12; // 返回首页
		public static final int COMMENT_HIDE_HEAD_BAR = 13; // 点击回复隐藏顶部条
		public static final int COMMENT_SHOW_HEAD_BAR = 14; // 点击回复显示顶部条
		public static final int NOTICE_RED_POINT = 15; // 我的家 动态提示小红点
		public static final int ADD_TO_IDEABOOK = 3001; // 添加到灵感库
		public static final int SHARE_PIC = 3002; // 图片分享
		public static final int SHOW_HEAD_AND_BOTTOM = 3000; // 显示头部和底部
		public static final int GOTO_BIDDING = 3004; // 快速通道-->竞标

		public static final int HIDE_HEADER_BAR = 0x11A; // 隐藏头部条
		public static final int SHOW_HEADER_BAR = 0x119; // 显示头部条
		public static final int SET_DRAWER_LAYOUT_LOCKED = 0x11B; // 锁定抽屉布局
		public static final int SET_DRAWER_LAYOUT_UNLOCKED = 0x11C; // 解锁抽屉布局
		public static final int SHOW_HEADER_MENU = 0x12A; // 显示顶部菜单选择条
		public static final int SHOW_HIDE_HEADER_MENU = 0x12B; // 隐藏顶部菜单选择条
	}

	/**
	 * Source codes run from 101 to 125 with 105 unused, plus 151 and 1230. They live in the
	 * separate source field, so they may share values with action codes without clashing.
	 */
	public abstract static class EventSource {
		public static final int Index_Fragment = 101;// Home Fragment
		public static final int Photo_Fragment = 102;// PhotoFragment
		public static final int PhotoDetails_Fragment = 103;// PhotoDetailsFragment
		public static final int PhotoPreDetails_Fragment = 104;// PhotoPreFragment
		public static final int CollectIdeabook_Fragment = 106;
		public static final int Ideabooks_Fragment = 107;// 灵感
		public static final int IdeabookDetails_Fragment = 108;// 灵感详情
		public static final int IdeabookComment_Fragment = 109;// 灵感评论
		public static final int AskDesigner_Fragment = 110;// 提问
		public static final int DesignerIndex_Fragment = 111;// 设计师首页
		public static final int DesignerDetails_Fragment = 112;// 设计师详情
		public static final int MiIndex_Fragment = 113;// 我的家
		public static final int MiIdeabookPhotoList_Fragment = 114;// 我的灵感详情列表
		public static final int MiIdeabookPhotoDetails_Fragment = 115;// 我的灵感详情
		public static final int Login_Fragment = 116;// 登录
		public static final int LoginWithVCode_Fragment = 117;// 验证码登录
		public static final int Regist_Fragment = 118;// 注册第一步
		public static final int RegImprove_Fragment = 119;// 注册第二步
		public static final int FindPassword_Fragment = 120;// 找回密码
		public static final int About_Fragment = 121;// 关于我们
		public static final int AppSetting_Fragment = 122;// 系统设置
		public static final int Choose_Area_Fragment = 123;//选择城市
		public static final int Bidding_Fragment = 124;//快速通道-->快速竞标
		public static final int Foreman_IndexFragment = 125;//快速通道-->找工长
		public static final int MyHome_Fragment = 1230;// 我的家
		public static final int QuestionList_Fragment = 151;
	}

	/**
	 * Builds an event with only an action; view stays null and source stays -1.
	 */
	public MessageEvent(int action) {
		this.action = action;
	}

	public void setSlideable(boolean slide) {
		slideable = slide;
	}

	public boolean getSlidable() {
		return slideable;
	}

	public void setFullScrren(boolean fullScrren) {
		isFullScrren = fullScrren;
	}

	public boolean getIsFullScrren() {
		return isFullScrren;
	}

	/**
	 * 传递的View
	 * 
	 * @param view
	 */
	public MessageEvent(int action, View view) {
		this.action = action;
		this.view = view;
	}

	/**
	 * 传递的View
	 */
	public View getView() {
		return view;
	}

	/**
	 * 传递的View
	 * 
	 * @param view
	 */
	public void setView(View view) {
		this.view = view;
	}

	public int getAction() {
		return action;
	}

	/**
	 * 事件的来源
	 * 
	 * @param source
	 */
	public MessageEvent(int action, int source) {
		this.action = action;
		this.source = source;
	}

	/**
	 * 获取事件的来源
	 * 
	 */
	public int getEventSource() {
		return source;
	}

	/**
	 * 设置事件的来源
	 * 
	 * @param source
	 */
	public void setEventSource(int source) {
		this.source = source;
	}

}
