/*
 * Gathers device and network details into shared static fields and turns them into the header map
 * sent with HTTP requests. init reads the active connection and APN name to set the connection
 * type, proxy settings and conn_mode, along with SIM state, IMEI, phone number and app version.
 * getHeadsNoZip fills model, wirelessCheckCode, IMEI and version when they are empty, through
 * getDeviceInfo, which caches values in the device_information preferences. Call init before
 * building headers, or connmode goes out empty.
 */
package com.solvivo.home.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.manager.tools.DES;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.utils.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class Apn implements MyConstants {

	/**
	 * Sent as the Accept-Encoding value by getHeads.
	 */
	public static final String HTTP_PRESSED_TYPE = "gzip";

	public static final int DEVICE_IMEI = 0;
	public static final int DEVICE_MODEL = 1;

	// 代理的类型
	public static final byte PROXY_TYPE_CM = 0;
	/**
	 * init picks PROXY_TYPE_CT only when the system proxy host equals PROXY_CTWAP, otherwise
	 * PROXY_TYPE_CM.
	 */
	public static final byte PROXY_TYPE_CT = 1;

	/**
	 * Starts at 5, equal to TYPE_WIFI, until init replaces it.
	 */
	public static int M_APN_TYPE = 5;
	/**
	 * Host and port come from the system only for proxy-mode types; M_USE_PROXY turns true only
	 * when the trimmed host is non-empty.
	 */
	public static String M_APN_PROXY = null;
	public static int M_APN_PORT = 80;
	public static byte M_PROXY_TYPE = PROXY_TYPE_CM;
	public static boolean M_USE_PROXY = false;

	public static boolean is3gOrWifiNetTyp = false;

	/**
	 * Holds getMac's result, with dashes in place of colons; it is used as the imei header when
	 * imei is empty.
	 */
	public static String base64MacAdrress = "";

	/**
	 * 内网访问公司
	 */
	public static String APP_COMPANY = "";
	public static String imei = "";
	public static String phoneNumber = "";
	public static String version = "";
	public static final String osVersion = android.os.Build.VERSION.RELEASE;
	public static String model = android.os.Build.MODEL;
	public static String conn_mode = "";
	public static String iscard = "";
	public static int ispos = 0; // 是否定位
	public static String isfirstpublish="";// 是否是首次发房源
	public static String wirelessCheckCode = "";// 加密的wirelessCheckCode

	private static final String PROXY_CTWAP = "10.0.0.200";

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_NET = 1;
	public static final int TYPE_3G_NET = 2;
	public static final int TYPE_3G_WAP = 3;
	public static final int TYPE_WAP = 4;
	public static final int TYPE_WIFI = 5;

	/**
	 * Wifi
	 */
	public static final String APN_WIFI = "Wifi";
	/**
	 * G3 net;
	 */
	public static final String APN_3G_NET = "3GNet";
	/**
	 * G3 wap;
	 */
	public static final String APN_3G_WAP = "3GWap";
	/**
	 * 2G net
	 */
	public static final String APN_NET = "Net";
	/**
	 * 2G wap
	 */
	public static final String APN_WAP = "Wap";
	/**
	 * N/A
	 */
	public static final String APN_UNKNOWN = "N/A";

	/**
	 * Matched with contains against the trimmed, lower-cased APN name, so a name that merely
	 * includes one of these strings also matches.
	 */
	public static String APN_CMWAP = "cmwap";
	public static String APN_CMNET = "cmnet";

	public static String APN_3GWAP = "3gwap";
	public static String APN_3GNET = "3gnet";

	public static String APN_UNIWAP = "uniwap";
	public static String APN_UNINET = "uninet";

	public static String APN_CTWAP = "ctwap";
	public static String APN_CTNET = "ctnet";

	/**
	 * 返回gzip头
	 */
	public static Map<String, String> getHeads() {
		// Each call returns a new HashMap, so callers can add to it without affecting later calls.
		Map<String, String> headers = getHeadsNoZip();
		headers.put("Accept-Encoding", HTTP_PRESSED_TYPE);
		return headers;
	}

	public static Map<String, String> getHeadsNoZip() {
		Map<String, String> headers = new HashMap<String, String>();
		// 获取手机型号
		if (StringUtils.isNullOrEmpty(model)) {
			model = getDeviceInfo(DEVICE_MODEL);
		}

		if (StringUtils.isNullOrEmpty(wirelessCheckCode)) {
			wirelessCheckCode = getWirelessCheckCode();
		}
		// The header is left out when no code could be made, that is when IMEI or model is empty.
		if (!StringUtils.isNullOrEmpty(wirelessCheckCode))
			headers.put("wirelessCheckCode", wirelessCheckCode);

		// HashMap keys are case-sensitive, so both spellings are kept as separate entries.
		headers.put("User-Agent", "android_sfhome~" + model + "~" + osVersion);
		headers.put("user-agent", "android_sfhome~" + model + "~" + osVersion);
		headers.put("connmode", conn_mode);
		// A missing IMEI or version refreshes both, along with the MAC fallback, through
		// getImeiAndVersion.
		if (StringUtils.isNullOrEmpty(imei) || StringUtils.isNullOrEmpty(version)) {
			getImeiAndVersion();
		}
		headers.put("version", version);
		// IMEI wins and the MAC string is the fallback; with neither, the imei header is omitted.
		if (!StringUtils.isNullOrEmpty(imei)) {
			headers.put("imei", imei);
		} else if (!StringUtils.isNullOrEmpty(base64MacAdrress)) {
			headers.put("imei", base64MacAdrress);
		}
		// username is always present: the user's name when set, otherwise an empty string.
		if (SFJApplication.getInstance().getUserInfo() != null) {
			if (!StringUtils.isNullOrEmpty(SFJApplication.getInstance().getUserInfo().username)) {
				headers.put("username", SFJApplication.getInstance().getUserInfo().username);
			} else {
				headers.put("username", "");
			}
		} else {
			headers.put("username", "");
		}
		headers.put("app_name", "android_sfhome");
		headers.put("model", model);
		headers.put("osVersion", osVersion);
		headers.put("os", osVersion);
		headers.put("phoneNumber", phoneNumber);
		headers.put("posmode", "gps,wifi");
		headers.put("ispos", "" + ispos);// 是否定位
		headers.put("iscard", iscard);
		headers.put("company", APP_COMPANY);
		headers.put("city", UtilsVar.LOCATION_CITY);
		headers.put("X1", UtilsVar.LOCATION_X);
		headers.put("Y1", UtilsVar.LOCATION_Y);
		return headers;
	}

	/** 获取网络链接类型 */
	public static void init() {
		Context context = SFJApplication.getInstance();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Everything below runs inside one catch-all try, so a failure partway keeps the fields
		// already set and leaves conn_mode unchanged.
		try {
			// iscard is "1" only when the SIM is ready.
			if (mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				iscard = "1";
			} else {
				iscard = "0";
			}

			// Without phone permission, a SecurityException leaves imei and phoneNumber at their
			// previous values while the rest of init continues.
			try {
				imei = mgr.getDeviceId();
				phoneNumber = mgr.getLine1Number();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;

			// With no active network, netType stays -1 and extraInfo null, so the non-Wi-Fi branch
			// sets TYPE_UNKNOWN and then checks for a proxy.
			int netType = -1;
			M_APN_TYPE = TYPE_UNKNOWN;
			String extraInfo = null;
			if (info != null) {
				netType = info.getType();// 获取网络类型
				extraInfo = info.getExtraInfo();// 获取APN
				if (extraInfo == null) {
					M_APN_TYPE = TYPE_UNKNOWN;
				} else {
					extraInfo = extraInfo.trim().toLowerCase();
				}
			}
			// 设置请求方式,user proxy  or apn
			if (netType == ConnectivityManager.TYPE_WIFI) {
				M_APN_TYPE = TYPE_WIFI;
				M_USE_PROXY = false;
			} else {
				if (extraInfo == null) {
					M_APN_TYPE = TYPE_UNKNOWN;
				} else if (extraInfo.contains(APN_CMWAP)
						|| extraInfo.contains(APN_UNIWAP)
						|| extraInfo.contains(APN_CTWAP)) {
					M_APN_TYPE = TYPE_WAP;
				} else if (extraInfo.contains(APN_3GWAP)) {
					M_APN_TYPE = TYPE_3G_WAP;
				} else if (extraInfo.contains(APN_CMNET)
						|| extraInfo.contains(APN_UNINET)
						|| extraInfo.contains(APN_CTNET)) {
					M_APN_TYPE = TYPE_NET;
				} else if (extraInfo.contains(APN_3GNET)) {
					M_APN_TYPE = TYPE_3G_NET;
				} else {
					M_APN_TYPE = TYPE_UNKNOWN;
				}
				M_USE_PROXY = false;
				// Only WAP and unknown types query the system proxy. Example: APN "cmwap" gives
				// TYPE_WAP; with a non-empty default host it stays TYPE_WAP with M_USE_PROXY true,
				// and with none it becomes TYPE_NET. An unknown type with a proxy host also
				// becomes TYPE_WAP.
				if (isProxyMode(M_APN_TYPE)) {//检查是否使用代理
					M_APN_PROXY = Proxy.getDefaultHost();
					M_APN_PORT = Proxy.getDefaultPort();

					if (M_APN_PROXY != null) {
						M_APN_PROXY = M_APN_PROXY.trim();
					}
					// A host that is empty after trimming counts as no proxy.
					if (M_APN_PROXY != null && !"".equals(M_APN_PROXY)) {
						M_USE_PROXY = true;
						M_APN_TYPE = TYPE_WAP;
						if (PROXY_CTWAP.equals(M_APN_PROXY)) {
							Apn.M_PROXY_TYPE = Apn.PROXY_TYPE_CT;
						} else {
							Apn.M_PROXY_TYPE = Apn.PROXY_TYPE_CM;
						}
					} else {
						M_USE_PROXY = false;
						M_APN_TYPE = TYPE_NET;
					}
				}
			}

			// For example TYPE_3G_NET becomes "3GNet", which is sent as the connmode header.
			conn_mode = getApnName(M_APN_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isProxyMode(int mApnType) {
		return mApnType == TYPE_WAP || mApnType == TYPE_UNKNOWN;
	}

	public static String getApnName(int apnType) {
		String apnName;
		// Values outside the TYPE_ constants fall to the default and give "N/A", like
		// TYPE_UNKNOWN.
		switch (apnType) {

		case TYPE_WIFI:
			apnName = APN_WIFI;
			break;
		case TYPE_NET:
			apnName = APN_NET;
			break;
		case TYPE_3G_NET:
			apnName = APN_3G_NET;
			break;
		case TYPE_WAP:
			apnName = APN_WAP;
			break;
		case TYPE_3G_WAP:
			apnName = APN_3G_WAP;
			break;
		case TYPE_UNKNOWN:
		default:
			apnName = APN_UNKNOWN;
			break;
		}

		return apnName;
	}

	/** 获取imei、mac地址和版本号，值保存在本类静态变量上 */
	public static void getImeiAndVersion() {
		// imei goes through getDeviceInfo, so a non-empty current value is kept rather than read
		// again.
		Context context = SFJApplication.getInstance();
		imei = getDeviceInfo(DEVICE_IMEI);
		base64MacAdrress = getMac();

		PackageInfo pinfo;
		// If the package lookup fails, version keeps its previous value.
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Runs cat on the wlan0 sysfs address file, keeps the first line trimmed, and replaces each
	 * colon with a dash. Returns null when the command fails or prints nothing.
	 */
	public static String getMac() {
		String macSerial = null;
		String str = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first non-null line or at the end of the stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Runs whether or not reading succeeded: closes the process output and destroys the
			// process.
			if (pp != null) {
				try {
					pp.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				pp.destroy();
			}
		}
		if (!StringUtils.isNullOrEmpty(macSerial)) {
			macSerial = macSerial.replace(":", "-");
		}
		return macSerial;
	}

	/**
	 * 外网imei和手机型号
	 * 
	 * @param deviceInfoKey
	 * @return
	 */
	public static String getDeviceInfo(int deviceInfoKey) {
		Context context = SFJApplication.getInstance();
		SharedPreferences deviceSp = context.getSharedPreferences("device_information", Context.MODE_PRIVATE);
		String deviceInfo = null;
		int deviceInfoKey0 = deviceInfoKey;
		switch (deviceInfoKey0) {
		case DEVICE_IMEI:
			// IMEI lookup order: the current imei field, then the stored "imei", then
			// TelephonyManager; a fresh lookup is written back and cached in imei.
			if (!StringUtils.isNullOrEmpty(imei)) {
				deviceInfo = imei;
			} else {
				deviceInfo = deviceSp.getString("imei", "");
				if (StringUtils.isNullOrEmpty(deviceInfo)) {
					TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					try {
						deviceInfo = mgr.getDeviceId();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					// The lookup result is stored even when null or empty, so the next call
					// repeats the lookup.
					SharedPreferences.Editor edit = deviceSp.edit();
					edit.putString("imei", deviceInfo);
					edit.commit();
				}
				imei = deviceInfo;
			}
			break;
		case DEVICE_MODEL:
			// Model ignores the current field: the stored value wins, otherwise Build.MODEL is
			// used and saved; either way the result overwrites model.
			deviceInfo = deviceSp.getString("model", "");
			if (StringUtils.isNullOrEmpty(deviceInfo)) {
				deviceInfo = android.os.Build.MODEL;
				SharedPreferences.Editor edit = deviceSp.edit();
				edit.putString("model", deviceInfo);
				edit.commit();
			}
			model = deviceInfo;
			break;
		}
		return deviceInfo;
	}

	/**
	 * 返回加密后的wirelessCheckCode
	 * 
	 * @return
	 */
	public static String getWirelessCheckCode() {

		// Three levels: the in-memory value, then the stored one, then a new one built from IMEI
		// and model.
		if (!StringUtils.isNullOrEmpty(wirelessCheckCode))
			return wirelessCheckCode;
		SharedPreferences deviceSp = SFJApplication.getInstance().getSharedPreferences("device_information", Context.MODE_PRIVATE);
		wirelessCheckCode = deviceSp.getString("wirelessCheckCode", "");
		if (StringUtils.isNullOrEmpty(wirelessCheckCode)) {
			// 获取串号
			String device_imei = getDeviceInfo(DEVICE_IMEI);
			// 获取手机型号
			String device_model = getDeviceInfo(DEVICE_MODEL);
			try {
				// Only when both parts are non-empty is a code built and stored. Example: IMEI "A"
				// and model "B" give DES.encodeDES("A;B"). Otherwise the empty default read above
				// is returned.
				if (!StringUtils.isNullOrEmpty(device_imei) && !StringUtils.isNullOrEmpty(device_model)) {
					String wirelessCheckCodeBefore = device_imei + ";" + device_model;
					wirelessCheckCode = DES.encodeDES(wirelessCheckCodeBefore);
					SharedPreferences.Editor editor = deviceSp.edit();
					editor.putString("wirelessCheckCode", wirelessCheckCode);
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wirelessCheckCode;
	}

	/**
	 * 方法功能：根据网络类型判断连接是否为快速连接。
	 * 
	 * @param type
	 * @param subType
	 * @return boolean
	 */
	public static boolean isConnectionFast(int type, int subType) {
		// Wi-Fi counts as fast; mobile counts as fast only for the subtypes set true below;
		// unknown subtypes and other connection types are slow.
		boolean isFast = false;
		if (type == ConnectivityManager.TYPE_WIFI) {
			System.out.println("CONNECTED VIA WIFI");
			isFast = true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				isFast = false;
				break;// ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				isFast = false;
				break;// ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				isFast = false;
				break;// ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				isFast = true;
				break;// ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				isFast = true;
				break;// ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				isFast = false;
				break;// ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				isFast = true;
				break;// ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				isFast = true;
				break;// ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				isFast = true;
				break;// ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				isFast = true;
				break;// ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				isFast = true;
				break;
			// Unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:

				// Unknown and unlisted subtypes keep the initial false.
				break;
			default:

				break;
			}
		}
		return isFast;
	}

}
