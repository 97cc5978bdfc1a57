/*
 * Serializable foreman filter entry that holds only a city name.
 */
package com.solvivo.home.model;

import java.io.Serializable;

/**
 * 筛选工长城市
 */
public class ForemanCitys implements Serializable {
	private static final long serialVersionUID = 3994246696271854330L;
	/** 城市名称 */
	public String CityName;

}
