/*
 * Turns one location request into one success or error callback. startLocation clears the last
 * fix, starts the provider and arms a 30 s timeout. The provider calls onReceiveLocation, which
 * trims the city and address and stores the fix in info, in UtilsVar's static fields and in the
 * application. It then posts a message to handler and stops the client. handler calls the
 * registered listener, so setSolvivoLocationListener must run before a result arrives or the
 * result is dropped. startSendLocationInfo later uploads the city and coordinates saved in
 * UtilsVar.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.model.LocationInfo;
import com.solvivo.home.model.PhoneCodeStatus;
import com.solvivo.home.net.Apn;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Wraps the location client so that each startLocation call yields one fix, reported through
 * SolvivoLocationListener on the handler's thread. It can also upload the located city and
 * coordinates.
 */
public class SolvivoLocationManager extends Observable implements BDLocationListener {

	private static final int LOCATION_SUCCESS = 0x01;
	private static final int LOCATION_ERROR = 0x02;
	private SolvivoLocationListener mSolvivoLocationListener;
	private Context mContext;
	long i;
	/**
	 * Last successful fix; each startLocation call sets it to null until a fix with a city
	 * arrives, and the timeout checks exactly that.
	 */
	private LocationInfo info;
	LocationProvider locProvider;

	/**
	 * Constructor。
	 */
	public SolvivoLocationManager(Context context, Handler manager) {
		mContext = context;
		// The provider is built with a null key and this manager is registered as its listener, so
		// every fix reaches onReceiveLocation.
		locProvider = new LocationProvider(context, null);
		locProvider.setListener(this);
	}

	/**
	 * 开始定位，30秒内未取得定位结果则回调失败
	 */
	public void startLocation() {
		// Clearing the previous fix lets the timeout below tell whether this request has
		// succeeded.
		info = null;
		UtilsLog.i("message","开始定位！！！！！！！！");
		locProvider.start();
		// The no-argument Handler binds to the calling thread's Looper, so startLocation must run
		// on a thread that has one; the check runs 30000 ms later even if a result has already
		// come.
		new android.os.Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (info == null && info == null) {
					// Marks the position as unavailable in the shared Apn flag before reporting
					// the error.
					Apn.ispos=0;
					Message msg = handler.obtainMessage();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				}
			}
		}, 30000);
	}

	/**
	 * 设置获取定位信息异步回调接口
	 */
	public void setSolvivoLocationListener(
			SolvivoLocationListener mSolvivoLocationListener) {
		this.mSolvivoLocationListener = mSolvivoLocationListener;
	}

	/**
	 * 获取定位信息
	 */
	public LocationInfo getInfo() {
		return info;
	}

	/**
	 * Bound to the Looper of the thread that constructs the manager, so listener callbacks run on
	 * that thread; the manager must therefore be built on a Looper thread such as the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_SUCCESS:
				if (mSolvivoLocationListener != null) {
					mSolvivoLocationListener.locationSuccess(info);
				}
				break;
			case LOCATION_ERROR:
				if (mSolvivoLocationListener != null) {
					mSolvivoLocationListener.locationError();
				}
				break;
			}

		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		UtilsLog.i("message","location 空");
		if (location != null) {
			String c = location.getCity();
			String address = location.getAddrStr();
			double dlat = location.getLatitude();
			double dlon = location.getLongitude();
			UtilsLog.e("url", String.valueOf(dlat)+", "+String.valueOf(dlon));
			Message msg = handler.obtainMessage();
			UtilsLog.i("message", "c:"+c+",address:"+address+",dlat:"+dlat);
			// A fix without a city counts as a failure and leaves info unchanged.
			if (c == null) {
				msg.what = LOCATION_ERROR;
				msg.sendToTarget();
			} else {
				// Keeps the city name before the first 市; for example 深圳市 has 市 at index 2, so c
				// becomes 深圳. A city without 市 is kept whole.
				int index = c.indexOf("市");
				if (index != -1) {
					c = c.substring(0, index);
				}
				// Keeps only the part of the address after the first 市, so 广东省深圳市南山区 becomes 南山区.
				index = address.indexOf("市");
				if (index != -1) {
					address = address.substring(index + 1, address.length());
				}
				Apn.ispos = 1;
				info = new LocationInfo(dlat, dlon, c, address);
				// UtilsVar keeps longitude in LOCATION_X and latitude in LOCATION_Y;
				// startSendLocationInfo reads them back for the upload.
				UtilsVar.LOCATION_CITY=c;
				UtilsVar.LOCATION_X=String.valueOf(dlon);
				UtilsVar.LOCATION_Y=String.valueOf(dlat);
				SFJApplication.getInstance().setInfo(info);
				msg.what = LOCATION_SUCCESS;
				msg.sendToTarget();
			}
		} else {
			Apn.ispos = 0;
			Message msg = handler.obtainMessage();
			msg.what = LOCATION_ERROR;
			msg.sendToTarget();

		}

		// Stopping after the first result, success or not, turns the 5000 ms scan span into one
		// fix per startLocation call.
		locProvider.stop();
	}

	/**
	 * Left empty because only plain location results are used.
	 */
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * Owns the location client; its options are applied once in the constructor, before any start.
	 */
	public class LocationProvider {
		private LocationClient mlClient;

		public LocationProvider(Context context, String ak) {
			mlClient = new LocationClient(context);
			setLocOption();
		}

		public void setListener(BDLocationListener listener) {
			mListener = listener;
			mlClient.registerLocationListener(listener);
		}

		private BDLocationListener mListener;

		public void start() {
			UtilsLog.i("message","启动定位");
			// Starting only when not already started avoids restarting a running client;
			// requestLocation then asks for a fresh result either way.
			if (mlClient != null && !mlClient.isStarted()) {
				mlClient.start();
			}
			mlClient.requestLocation();
		}

		public void stop() {
			if (mlClient.isStarted()) {
				mlClient.stop();
			}
		}

		private void setLocOption() {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开 GPS
			option.setAddrType("all");
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(5000); // scanSpan 设置发起定位请求的间隔需要大于 1000ms才是有效的
			option.disableCache(true); // 禁止启用缓存定位
			mlClient.setLocOption(option);
		}
	}

	/**
	 * 定位信息异步回调接口
	 */
	public interface SolvivoLocationListener {
		/**
		 * 定位成功
		 */
		public abstract void locationSuccess(LocationInfo info);

		/**
		 * 定位失败
		 */
		public abstract void locationError();
	}
	
	/**
	 * 上传定位城市及坐标
	 */
	public void startSendLocationInfo(){
		// Uploads only when a city has been stored and it is not the literal 全国; the city request
		// and the coordinate request are independent of each other.
		if (!StringUtils.isNullOrEmpty(UtilsVar.LOCATION_CITY)) {
			if (!"全国".equals(UtilsVar.LOCATION_CITY)) {
				new LocationTask(UtilsVar.LOCATION_CITY).execute();
				new LocationXYTask(String.valueOf(UtilsVar.LOCATION_X), String.valueOf(UtilsVar.LOCATION_Y)).execute();
			}
		}
	}

	/**
	 * 发送城市地理信息
	 */
	protected class LocationTask extends AsyncTask<Void, Void, PhoneCodeStatus> {

		String city;

		public LocationTask(String city) {
			this.city = city;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PhoneCodeStatus doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.SENDCITY);
			params.put("city", city);
			try {
				// Parses the XML reply into PhoneCodeStatus; any failure is printed and yields
				// null, which onPostExecute ignores.
				return HttpApi.getBeanByPullXml(params, PhoneCodeStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PhoneCodeStatus result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					PhoneCodeStatus model = result;
					// The reply is only logged; nothing else depends on it.
					UtilsLog.e("message", "传递城市返回结果"+model.root);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 发送城市地理信息详情
	 */
	protected class LocationXYTask extends AsyncTask<String, Void, String> {

		String longitude;
		String latitude;

		public LocationXYTask(String longitude,String latitude) {
			this.longitude=longitude;
			this.latitude=latitude;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... values) {
			Map<String, String> params = new HashMap<String, String>();
			// Sends longitude as X1 and latitude as Y1; the string reply is returned but not used
			// once the task ends.
			params.put("messagename", "mapbar_baidu");
			params.put("X1", longitude);
			params.put("Y1", latitude);
			try {
				return HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
