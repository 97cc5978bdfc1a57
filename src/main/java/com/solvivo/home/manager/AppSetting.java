/*
 * Wraps one private SharedPreferences file named "login_info" that stores saved login credentials
 * and the currently selected album. It also defines key names and request codes for update
 * handling. Each method opens the preferences from the stored context, and writes use commit(), so
 * they finish before the method returns.
 */
package com.solvivo.home.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppSetting {

	/**
	 * Held for the object's lifetime and used for every preferences lookup.
	 */
	Context mContext;

	public AppSetting(Context context) {
		this.mContext = context;
	}

	/**
	 * Of these keys only LOGIN_INFO, the LOGIN_* keys and the ALBUM_* keys are read or written in
	 * this class.
	 */
	public static final String UPDATE_APK_PATH = "update_apk_path";
	// 登录信息
	public static final String LOGIN_INFO = "login_info";
	public static final String LOGIN_USERNAME = "login_username";
	public static final String LOGIN_PASSWORD = "login_password";
	
	public static final String LOGIN_AUTOLOGIN = "login_autologin";

	// 定位信息
	public static final String LOCATION_INFO = "LocationInfo";
	
	
	// 当前专辑信息
	public static final String ALBUM_ID = "album_id";
	public static final String ALBUM_NAME = "album_name";

	// 更新相关的数据
	// 是否是支持更新
	public static final String APK_MANUAL_UPDATE = "manual_update";
	public static final String APK_HAS_UPDATE = "has_update";
	public static final String APK_APP_NAME = "app_name";
	public static final String APK_FORCE_UPDATE = "force_update";
	public static final String APK_UPDATE_URL = "update_url";
	public static final String APK_APP_VERSION = "app_version";
	public static final String APK_APP_SIZE = "app_size";
	public static final String APK_NAME = "apk_name";
	public static final String APK_UPDATE_DESCRIBE = "update_describe";
	public static final String APK_APP_OLD_VERSION = "app_old_version";

	public static final String RECORD_NAME = "updateProgress";
	public static final String KEY_FILE_SIZE = "FileSize";
	public static final String KEY_DOWNLOADED_SIZE = "Downloaded";
	public static final String DOWNLOADING = "downloading";
	
	public static final int CODE_AUTO_UPDATE = 1001;
	public static final int CODE_FORCE_UPDATE = 1002;
	public static final int CODE_MANUAL_UPDATE = 1003;

	/**
	 * clear() runs before the puts, so saving login details also erases any album saved by
	 * saveCurrentAlbum, because both share the login_info file.
	 */
	public void saveLoginInfo(final String userName,final String password, boolean autoLogin) {
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		Editor editer = mPerferences.edit();
		editer.clear();
		editer.putString(LOGIN_USERNAME, userName);
		editer.putString(LOGIN_PASSWORD, password);
		editer.putBoolean(LOGIN_AUTOLOGIN, autoLogin);
		editer.commit();
	}

	/**
	 * Clears the whole file, so the album selection is dropped along with the credentials.
	 */
	public void clearLoginInfo(){
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		Editor editer = mPerferences.edit();
		editer.clear();
		editer.commit();
	}
	
	/**
	 * Null if nothing was saved or the file has since been cleared.
	 */
	public String getLoginUserName(){
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		return mPerferences.getString(LOGIN_USERNAME, null);
	}
	/**
	 * 保存当前选择的专辑信息
	 * @param albumName
	 * @param albumId
	 */
	public void saveCurrentAlbum(String albumName,String albumId){
		// Adds to the same file without clearing it, so the saved login survives; a later
		// saveLoginInfo or clearLoginInfo removes this album again.
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		Editor editer = mPerferences.edit();
		editer.putString(ALBUM_NAME, albumName);
		editer.putString(ALBUM_ID, albumId);
		editer.commit();
	}
	
	/**
	 * Null when no album was saved or after a login save or clear wiped the file.
	 */
	public String getAlbumName(){
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		return mPerferences.getString(ALBUM_NAME, null);
	}

	/**
	 * Same lifetime as the album name: written together with it, and removed by the same clears.
	 */
	public String getAlbumId(){
		SharedPreferences mPerferences = mContext.getSharedPreferences(
				LOGIN_INFO, Activity.MODE_PRIVATE);
		return mPerferences.getString(ALBUM_ID, null);
	}
}
