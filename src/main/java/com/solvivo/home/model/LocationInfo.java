/*
 * Serializable holder of a position's latitude, longitude, city and address, all set by the
 * constructor; the fields stay public and mutable.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 定位结果：经纬度、城市、地址。
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public String city;
	public String address;

	public LocationInfo(double latitude, double longitude, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
	}
}
