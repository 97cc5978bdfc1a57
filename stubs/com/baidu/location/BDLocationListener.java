/*
 * Stand-in for the location SDK's listener (com.baidu.location), which cannot be had here.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
