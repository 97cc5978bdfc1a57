/*
 * Holds app-wide constants: storage paths under one root directory, network settings, the command
 * names the server expects as the messagename value, and database file names and versions. The one
 * piece of runtime state is version, which init() fills from the package manager. init() needs the
 * SFJApplication instance to exist, so it can only run once the application object has been
 * created. Until then version keeps its initial value.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solvivo.home.SFJApplication;

/**
 * APPConfiguration 应用程序的配置文件 该类禁止继承
 * 
 */
public final class APPConfiguration {

	private static final String TAG = "AppConfiguration";
	/**
	 * Begins with a slash because callers append it to an absolute base, as AbstractCache does
	 * with the external storage directory.
	 */
	public static final String ROOT_DIR_PATH = "/Solvivo_JIA";
	/**
	 * Built from the same root, giving "/Solvivo_JIA/cache/img_cache"; ROOT_CACHE_DIR_PATH is its
	 * parent "/Solvivo_JIA/cache".
	 */
	public static final String PIC_CACHE_DIR_PATH = ROOT_DIR_PATH
			+ "/cache/img_cache";
	public static final String ROOT_CACHE_DIR_PATH = ROOT_DIR_PATH
			+ "/cache";
	/**
	 * A key name, separate from the mutable version field that holds the actual version text.
	 */
	public static final String VERSION = "SFJ_VERSION";
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; AbstractCache declares its own seven-day
	 * EXPIR_TIME.
	 */
	public static final long EXPIR_TIME = 1000 * 60 * 60 * 24;

	/**
	 * Mutable and written only by init().
	 */
	public static String version = "";

	/**
	 * QUERYNAME matches the "messagename" key SendZNMessageFragment puts in its request
	 * parameters. The ActionCommand fields are public static but not final, so any code can
	 * reassign them at runtime. CHANNELCODE holds the same "home" value that the fragment writes
	 * as a literal.
	 */
	public static class Network {

		// 请求的应用名称
		public static final String ACTION_NAME = "sfhomeservice.jsp";
		// IMEI
		public static final String IMEI = "12345678910";
		// MD5CODE
		public static final String MD5CODE = "MD5CODE_PLACEHOLDER";
		// 请求的Query参数名称
		public static final String QUERYNAME = "messagename";
		// 基础的Url
		public static final String BASSE_URL_A = "http://203.0.113.10:8195/http";

		/**
		 * 服务器请求的参数.
		 */
		public static class ActionCommand {
			// 登录
			public static String USERLOGIN = "userlogin";
			// 获取验证码
			public static String GETCHECKCODE = "getCheckCode";
			// 发送城市信息
			public static String SENDCITY = "getCityApp";
			// 用户注册
			public static String SFUSER_REG = "sfuser_reg";
			// 绑定用户
			public static String BIND_USERNAME = "bind_username";
			// 无密码登录
			public static String LOGINBYPHONE = "loginByPhone";
			// 重置密码
			public static String GETUSERRESETPWD = "getUserResetpwd";
			// 浏览图片详细
			public static String DETAILPIC = "DetailPic";
			// 图片搜索
			public static String SEARCHPIC = "SearchPic";
			// 条件搜索
			public static String CONDITIONSEARCHPIC = "ConditionSearchPic";
			// 点赞操作
			public static String CLICKLIKEOPERATION = "ClickLikeOperation";
			// 互动详情
			public static String QUESTIONDETAIL = "QuestionDetail";
			// 提交问题
			public static String SUBMITQUESTION = "SubmitQuestion";
			// 回答问题
			public static String QUESTIONANSWER = "QuestionAnswer";
			// 问题列表
			public static String QUESTIONLIST = "QuestionList";
			// 专辑列表
			public static String ALBUMSEARCHLIST = "AlbumSearchList";
			// 环境专辑
			public static String ALBUMTAGFILTER = "AlbumTagFilter";
			// 专辑详情
			public static String DETAILALBUM = "DetailAlbum";
			// 专辑评论列表
			public static String LISTCOMMENT = "ListComment";
			// 专辑列表
			public static String MYALBUM = "MyAlbum";
			//内容评论
			public static String ADDCOMMENT = "AddComment";
			//内容采集
			public static String IMAGECAIJI = "ImageCaiji";
			//创建专辑
			public static String CREATEALBUM = "CreateAlbum";
			//添加专辑
			public static String UPMYPICTURE = "UpMyPicture";
			//站内信
			public static String SENDSHORTMESSAGE = "SendShortMessage";
			//站内信渠道
			public static String CHANNELCODE = "home";
			// 设计
			public static String DESIGNSERVICE = "DesignService";
			//设计风格
			public static String STYLES = "Styles";
			//设计师列表
			public static String GETDESIGNERLIST = "GetDesignerList";
			//设计师案例
			public static String GETDESIGNERCASE = "GetDesigerCase";
			//设计师详情信息
			public static String GETDESIGNERINFO = "getdesignerinfo";
			//设计师案例详情
			public static String GETPICTURESBYCASEID = "GetPicturesByCaseId";
			//翻新
			public static String RENOVATIONPIC = "renovationpic";
			
			// 版本更新
			public static String NEWCLIENTUPDATE = "NewClientUpdate";

			// 积分
			public static String GETPOINTLIST = "GetPointList";
			
			//获取喜欢的经销商列表
			public static String GETFAVOURITEDEALERS = "getFavouriteDealers";
			
			//获取成功申请数
			public static String GETNUMBEROFAPPLICATIONSUCCESS = "getBiddingCount";
			
			//发布招标数据
			public static String RELEASEBIDDINGDATA = "getBidding";

			//多条件查询，工长列表
			public static String GETFOREMAN = "getForemanList";
			
			//工长检索字段列表
			public static String GETFOREMANSEARCHTYPELIST = "getForemanSearchTypeList";
			
			//工长信息详情
			public static String GETFOREMANINFO = "getForemanInfo";
			
			//获取报名城市中标成功的经销商
			public static String GETFAVOURITEFOREMAN = "getFavouriteForeman";
			
			//客服电话、工作时间段、客户上限、工长数
			public static String GETPROPERTYINFO = "getPropertyInfo";
			
			//用户登录状态下，发送验证码
			public static String SENDMOBILEVALID_LOGIN = "sendmobilevalid_Login";
			
			//用户未登录状态下，发送验证码
			public static String SENDMOBILEVALID_NOTLOGIN = "sendmobilevalid_notLogin";

			//用户登录状态下，招标记录
			public static String GETMYBIDDING = "getMyBidding";
			
			//用户登录状态下，招标记录（中标公司）
			public static String GETMYBIDDINGCOMPANY = "getMyBiddingCompany";

			//用户登录状态下，今日预约列表
			public static String GETAPPOINTMENTLIST = "getAppointmentList";
			
			//用户登录状态下，今日预约未预约人数
			public static String GETAPPOINTMENT = "getAppointment";

			//消息推送
			public static String TUISONGCLIENT_ANDROID = "tuisongclient_android";
		}
	}

	/**
	 * 应用程序数据库的一些配置
	 */
	public static class DB {
		// 数据源数据库的名称
		public static final String SFJ_DATARESOURCE_DB_NAME = "sfjdatasource.db";
		// 数据源数据库的版本
		public static final int SFJ_DATARESOURCE_DB_VERSION = 2;
		// 用户数据库的名称
		public static final String SFJ_USERLOG_DB_NAME = "sfjusrlog.db";
		// 用户数据库的版本
		public static final int SFJ_USERLOG_DB_VERSION = 1;
	}

	/**
	 * Reads versionName for the application's own package; NameNotFoundException is only printed,
	 * leaving version unchanged.
	 */
	public static void init() {
		Context application = SFJApplication.getInstance();

		try {
			version = application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
