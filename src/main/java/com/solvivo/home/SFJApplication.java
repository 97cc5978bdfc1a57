/*
 * Application subclass that initialises per-process state and acts as the shared access point for
 * it. onCreate stores the instance for getInstance, records the screen size and restores a saved
 * nickname into UtilsVar. init then builds the settings, the user cache, the image loader, the
 * databases and the toast helper, and starts a thread that loads the saved user to set the login
 * flag. Several getters create their manager on first use. The location and update managers both
 * receive mFilterHandler, which turns Upgrade results into either an UpdateActivity launch or a
 * toast. The current user is kept in mUserInfo, backed by UserCache entries keyed by the login
 * name that AppSetting stores.
 */
package com.solvivo.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solvivo.home.activity.UpdateActivity;
import com.solvivo.home.chat.manager.ChatMessageManager;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.db.SFJDatabaseHelp;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.manager.AppSetting;
import com.solvivo.home.manager.DataResources;
import com.solvivo.home.manager.SolvivoLocationManager;
import com.solvivo.home.manager.UpdateManager;
import com.solvivo.home.manager.UserCache;
import com.solvivo.home.manager.UserObserver;
import com.solvivo.home.model.LocationInfo;
import com.solvivo.home.model.Upgrade;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.utils.AppFileCache;
import com.solvivo.home.utils.ShareUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.UtilsLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class SFJApplication extends Application{
	
	protected static final String TAG = "SFJApplication";
	/**
	 * appInstance is assigned in onCreate, so getInstance returns null before onCreate has run.
	 */
	private static SFJApplication appInstance;
	private SolvivoLocationManager  			mLocationManager;
	private UpdateManager	   	    		mUpdateManager;
	private UserInfo 						mUserInfo;
	private LocationInfo 					info;
	private SFJDatabaseHelp    			    sfjDatabaseHelp;
	
	private boolean                        isLogin = false;
	private AppSetting 						mAppSetting;
	private UserCache 						mUserCache;
	private UserObserver 					mUserObserver;
	/**
	 * The map holds weak references, so the bitmaps can still be collected, and a stored entry's
	 * get() may later return null.
	 */
	public HashMap<String,WeakReference<Bitmap>> bitmapRefMap;
	private List<Activity> activitys = new ArrayList<Activity>();
	public boolean backHome = false;
	public String activityName = "";
	/**
	 * 获取聊天管理类
	 */
	private ChatMessageManager chatMsgManager;
	
	public ChatMessageManager getChatMsgManager() {
		if(chatMsgManager==null){
			chatMsgManager = new ChatMessageManager();
		}
		return chatMsgManager;
	}

	/**
	 * 屏幕宽度
	 */
	public int screenWidth;
	
	/**
	 * 屏幕高度
	 */
	public int screenHeight;
	
	/**
	 * 屏幕最长边
	 */
	public int maxLength;
	
	/**
	 * 屏幕最短边
	 */
	public int minLength;

	private DataResources mDataResources = null;
	@Override
	public void onCreate() {
		super.onCreate();
		// The cast succeeds because the application context of a process is this Application
		// object.
		appInstance = (SFJApplication) getApplicationContext();
		
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		screenHeight=getResources().getDisplayMetrics().heightPixels;
		// Worked example: a 1080x1920 screen gives maxLength 1920, which is capped to 1280 below,
		// and minLength 1080. minLength is never capped.
		maxLength=screenWidth>screenHeight?screenWidth:screenHeight;
		minLength=screenWidth>screenHeight?screenHeight:screenWidth;
		if (maxLength>1280) {
			maxLength=1280;
		}
		UtilsVar.screenWidth = screenWidth;
		UtilsVar.screenHeight = screenHeight;
		String sharedPreferences = "nickname";
		// This reads the preference file "nickname" under the key "nickusername". The empty
		// default leaves UtilsVar.nickname unchanged.
		SharedPreferences preferences = appInstance.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
		String nickname = preferences.getString("nickusername", "");
		if (!StringUtils.isNullOrEmpty(nickname)) {
			UtilsVar.nickname = nickname;
		}
		init();
	}

	/**
	 * mAppSetting and mUserCache must exist before the thread below starts, since getUserInfo reads
	 * both.
	 */
	private void init() {

		
		mAppSetting 		= new AppSetting(this);
		mUserCache 			= new UserCache("UserInfo");
		mUserObserver 		= new UserObserver();
		
		initImageLoader(SFJApplication.this);
		EventBus.getDefault().register(mUserObserver);
		AppFileCache.init(this);
		// Both databases are opened here, during startup, rather than on first use.
		sfjDatabaseHelp = SFJDatabaseHelp.getInstance(this);
		sfjDatabaseHelp.getResourceDatabaseInstance();
		sfjDatabaseHelp.getUserLogDatabaseInstance();
		ToastUtils.init(this);
		bitmapRefMap = new HashMap<String, WeakReference<Bitmap>>();
		
		// getUserInfo runs off the main thread. Until the thread finishes, isLogin stays false, so
		// getLoginState called right after startup can return false even for a saved user.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo user = getUserInfo();
				setLoginState(user != null);
			}
		}).start();
	}
	
	public static void initImageLoader(Context context) {
		UtilsLog.i(TAG , "初始化imageLoader~~");
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Thread priority is NORM_PRIORITY - 2, which is 3. The memory cache is 4 * 1024 * 1024 =
		// 4,194,304 bytes, and only one decoded size per image is kept. The disc cache in the app
		// cache directory has no size limit. LIFO means the most recently requested images load
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority( Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(4 * 1024 * 1024) //4MB
		.discCache(new UnlimitedDiscCache(cacheDir))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}
	public static SFJApplication getInstance() {
		return appInstance;
	}
	
	/**
	 * 获取用户信息
	 */
	public UserInfo  getUserInfo() {
		// The result is held after the first successful lookup. An empty login name or a cache
		// miss returns null, and the lookup is tried again on the next call.
		if(mUserInfo == null) {
			String username = mAppSetting.getLoginUserName();
			if(!StringUtils.isNullOrEmpty(username))
				mUserInfo = mUserCache.get(username);
		}
		return mUserInfo;
	}
	
	public SolvivoLocationManager getSolvivoLocationManager() {
		// The location manager receives mFilterHandler, the same handler that the update manager
		// uses.
		if(mLocationManager == null) 
			mLocationManager = new SolvivoLocationManager(getInstance(), mFilterHandler);
		return mLocationManager;
	}

	public DataResources getDataResources() {
		if (mDataResources==null) {
			mDataResources = new DataResources(this);
		}
		return mDataResources;
	}
	
	public void setDataResourceNull(){
		// The next call to getDataResources builds a new instance.
		mDataResources=null;
	}

	public SFJDatabaseHelp getDatabaseHelp(){
		if (sfjDatabaseHelp==null) {
			sfjDatabaseHelp = SFJDatabaseHelp.getInstance(this);
		}
		return sfjDatabaseHelp;
	}
	/**
	 * 设置当前 UserInfo,同时缓存UserInfo
	 * @param userInfo
	 */
	public void setUser(UserInfo userInfo) {
		// Null (logout) also forgets the saved login name and that user's default ideabook, so
		// getUserInfo and the next start do not log the user in again; the cached entry stays. A user
		// with a null username is not cached.
		mUserInfo = userInfo;
		if(mUserInfo != null) {
			String username = userInfo.username;
			if(username != null)	mUserCache.put(username,userInfo);
		} else {
			mAppSetting.clearLoginInfo();
			albumName = albumId = null;
		}
	}
	public void setInfo(LocationInfo info) {
		// The location is saved through ShareUtils under the key "LocationInfo", so getInfo can
		// reload it when the field is null, for example after a restart.
		new ShareUtils(this).setShareForEntry("LocationInfo",info);
		this.info = info;
	}
	public LocationInfo getInfo() {
		if(info==null) info = new ShareUtils(this).getEntryForShare("LocationInfo", LocationInfo.class);
		return info;
	}

	/**
	 * downloading is only read and written through isDownloading and setDownloading.
	 */
	private boolean downloading = false;

	public AppSetting getAppSetting() {
		return mAppSetting;
	}
	public boolean getLoginState()
	{
		return isLogin;
	}
	public void setLoginState(boolean islogin)
	{
		isLogin = islogin;
	}
	public AppSetting getSetting() {
		return mAppSetting;
	}
	
	private String albumName;
	private String albumId;

	public String getAlbumName() {
		// While AppSetting returns null, the lookup is repeated on every call. The same applies to
		// getAlbumId.
		if (albumName == null) albumName = mAppSetting.getAlbumName();
		return albumName;
	}

	public String getAlbumId() {
		if (albumId == null) albumId = mAppSetting.getAlbumId();
		return albumId;
	}

	public void setCurrentAlbum(String albumName, String albumId) {
		this.albumName = albumName;
		this.albumId = albumId;
		// Kept both in fields and in AppSetting, which the getters read after a restart.
		mAppSetting.saveCurrentAlbum(albumName, albumId);
	}
	/**
	 * Handler() binds to the looper of the thread that creates the Application, so handleMessage
	 * runs on that thread and can start activities and show toasts.
	 */
	private Handler mFilterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			switch (msg.what)
			{
				// 有新版本时提示更新
				case AppSetting.CODE_AUTO_UPDATE:
					Upgrade upgrade=(Upgrade) msg.obj;
					// An update screen opens only when the code is "100" and newversion is
					// non-empty. This case and the forced case differ only in the force_update
					// extra.
					if (upgrade.code != null && "100".equals(upgrade.code) && !StringUtils.isNullOrEmpty(upgrade.newversion)) {
						Intent it2 = new Intent(getBaseContext(), UpdateActivity.class);
						it2.putExtra("force_update", false);
						it2.putExtra("update_url", upgrade.url);
						it2.putExtra("app_version", upgrade.newversion);
						it2.putExtra("app_old_version", APPConfiguration.version);
						it2.putExtra("app_size", upgrade.size);
						it2.putExtra("update_describe", upgrade.describe);
						// app_name is the part of the URL after its last '/', so
						// ".../files/app.apk" gives "app.apk".
						it2.putExtra("app_name", upgrade.url.substring(upgrade.url.lastIndexOf('/') + 1));
						// NEW_TASK is required because startActivity is called from the
						// Application rather than from an Activity.
						it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it2);
					}
					break;
				// 有新版本时强制更新
				case AppSetting.CODE_FORCE_UPDATE:
					Upgrade upgrade_2=(Upgrade) msg.obj;
					if (upgrade_2.code != null && "100".equals(upgrade_2.code) && !StringUtils.isNullOrEmpty(upgrade_2.newversion)) {
						Intent it2 = new Intent(getBaseContext(), UpdateActivity.class);
						it2.putExtra("force_update", true);
						it2.putExtra("update_url", upgrade_2.url);
						it2.putExtra("app_version", upgrade_2.newversion);
						it2.putExtra("app_old_version", APPConfiguration.version);
						it2.putExtra("app_size", upgrade_2.size);
						it2.putExtra("update_describe", upgrade_2.describe);
						it2.putExtra("app_name", upgrade_2.url.substring(upgrade_2.url.lastIndexOf('/') + 1));
						it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it2);
					}
					break;
				// 手动检测更新，结果以提示告知
				case AppSetting.CODE_MANUAL_UPDATE:
					Upgrade upgrade_3=(Upgrade) msg.obj;
					// The manual check also compares version strings. An equal version, or a null
					// current version, shows the up-to-date toast. Any code other than "100" shows
					// the failure toast.
					if (upgrade_3.code != null && "100".equals(upgrade_3.code) ) {
						if (!StringUtils.isNullOrEmpty(upgrade_3.newversion) && APPConfiguration.version != null
								&& !upgrade_3.newversion.equals(APPConfiguration.version)) {
							Intent it2 = new Intent(getBaseContext(), UpdateActivity.class);
							it2.putExtra("force_update", false);
							it2.putExtra("update_url", upgrade_3.url);
							it2.putExtra("app_version", upgrade_3.newversion);
							it2.putExtra("app_old_version", APPConfiguration.version);
							it2.putExtra("app_size", upgrade_3.size);
							it2.putExtra("update_describe", upgrade_3.describe);
							it2.putExtra("app_name", upgrade_3.url.substring(upgrade_3.url.lastIndexOf('/') + 1));
							it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it2);
						} else {
							ToastUtils.show("已经是最新版本啦！！！");
						}
					} else {
						ToastUtils.show("检测失败！！");
					}

					break;
					default:
						break;
			}
			
		}
	};
	public UpdateManager getUpdateManager() {
		// The update manager reports back through mFilterHandler, using the three CODE_ values
		// handled above.
		if(mUpdateManager == null)
			mUpdateManager = new UpdateManager(mFilterHandler,this);
		return mUpdateManager;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
