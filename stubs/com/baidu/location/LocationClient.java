/*
 * Stand-in for the location SDK's client (com.baidu.location): a positioning device service that
 * cannot be had here. Its fix comes from a setting, the system properties stub.location.city,
 * stub.location.address, stub.location.lat and stub.location.lon; with no city set there is no
 * fix and no callback. Each requestLocation of a started client delivers one fix to the
 * registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		final String city = System.getProperty("stub.location.city");
		if (!started || city == null) {
			return 1;
		}
		final BDLocation location = new BDLocation(city, System.getProperty("stub.location.address", city),
				Double.parseDouble(System.getProperty("stub.location.lat", "0")),
				Double.parseDouble(System.getProperty("stub.location.lon", "0")));
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
