/*
 * Shared constants for the app: cache directory paths, preference and broadcast keys, chat message
 * type tags, the tab title and icon arrays, sort ids and a page size. Every field declared in an
 * interface is implicitly public, static and final, so classes that implement it can use these
 * names directly.
 */
package com.solvivo.home;

import com.norvevel.R;

public interface MyConstants {
	public static final String ROOT_DIR_PATH = "/solvivo_jia/res";
	
	final static String DEVICE_INFOMATION = "device_information";
	
	/**
	 * Paths are built by concatenation, e.g. MM_PIC_LARGE_CACHE_DIR_PATH is
	 * "/solvivo_jia/res/cache/mm_pic_cache/large".
	 */
	public static final String CACHE_DIR_PATH = MyConstants.ROOT_DIR_PATH + "/cache";
	public static final String MM_PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_pic_cache";
	public static final String MM_PIC_LARGE_CACHE_DIR_PATH = MM_PIC_CACHE_DIR_PATH + "/large";
	public static final String MM_VIDEO_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_video_cache";
	public static final String MM_VOICE_CACHE_DIR_PATH = CACHE_DIR_PATH + "/mm_voice_cache";
	/**
	 * SPLASH_CACHE_AD is CACHE_DIR_PATH with "/splash_ads" appended, a sibling of the mm_* cache
	 * directories rather than one of their children.
	 */
	public static final String SPLASH_CACHE_AD = MyConstants.CACHE_DIR_PATH + "/splash_ads";
	
	//im 聊天 
	final String CHAT_GET_OFFLINE_MESSAGES = "com.solvivo.app.activity.getofflinemessage";
	final String CHAT_TIME_LAST = "chat_time_last"; //上次消息接收时间
	final String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.app.activity.statiobackdata";
	final String CHAT_QIANKE = "qianke";
	final String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.app.activity.handupvideo";

	final String COMMONT_IMG = "img";
	/**
	 * COMMONT_VOICE and VOICE further down both hold "voice", so the two cannot be told apart by
	 * value.
	 */
	final String COMMONT_VOICE = "voice";
	final String COMMONT_VIDEO = "video";
	final String COMMONT_CHAT = "chat";
	final String COMMONT_REQVIDEO = "reqvideo";
	final String COMMONT_HANDUPVIDEO = "handupvideo";
	final String COMMONT_SEPARAT_MESSAGE = "separate";
	final String COMMONT_BREAK = "break";
	final String COMMONT_REPVIDEO = "repvideo";
	final String COMMONT_TUIJIAN = "potential";

	final String COMMONT_FUNCTION_SWITCHER = "checkMultimedia";//判断是否支持 图片，语音，视频

	final String MESSAGE_VIDEO_TYPE = "videoMessage"; //视频消息
	final String MESSAGE_IMG_TYPE = "imgMessage"; //图片消息
	final String MESSAGE_VOICE_TYPE = "voiceMessage"; //语音消息
	final static String MESSAGE_IMG__OPTION_FAIL = "fail"; //消息发送失败

	final String FREE_CHAT = "freechat";

	public final static String APP_VERSION = "appversion";
	public final static String MODE = "mode";
	
	public final static String APP_NAME = "android_sfhome";
	/** 通知 */
	public final static String MSG_NOTIFICATION = "msg_notification";
	/** 震动 */
	public final static String VIBRATE = "vibrate";
	/** 声音 */
	public final static String VOICE = "voice";
	/** 开启 */
	public final static String OPEN = "open";
	
	/**
	 * These four arrays each have seven entries in matching order. For example, index 0 holds the
	 * title "主页", the name "IndexAct", R.drawable.homeselected and R.drawable.menu_index_style.
	 * The array references are final, but their elements can still be changed.
	 */
	String[] fragmentStr = { "主页","美图" ,"灵感专辑","找设计师","找工长","我要装修","我的家" };
	String[] fragmentStrEn = { "IndexAct","PhotoAct" ,"IdeabookAct","DesignerAct","ContractorAct","BiddingAct","MiHomeAct" };

	int[] selectimageID=new int[]{R.drawable.homeselected,R.drawable.photosselected,R.drawable.ideabooksselected, R.drawable.designer_seleted,R.drawable.foreman_on,R.drawable.decorate_menu_on,R.drawable.yourselected};
	int[] unselectimageID=new int[]{R.drawable.menu_index_style,R.drawable.menu_phone_style,R.drawable.menu_ideabook_style, R.drawable.menu_designer_style,R.drawable.menu_foreman_designer,R.drawable.menu_decorate_style,R.drawable.menu_your_style};
	
	/**
	 * The sort ids are strings, "20" and "21", not numbers.
	 */
	String SORT_ID_INDEX = "20";
	String SORT_ID_PHOTOLIST = "21";

	
	/**
	 * PAGE_SIZE is declared without final, but it is still final here because it is an interface
	 * field.
	 */
	public static int PAGE_SIZE = 20;
}
