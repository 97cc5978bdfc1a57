/*
 * Process-wide mutable values that chat code shares through static fields; the defaults shown hold
 * until other code assigns new ones.
 */
package com.solvivo.home.chat.manager.tools;

/**
 * 全局变量：屏幕尺寸、聊天昵称、定位城市及坐标。
 */
public class UtilsVar {
	/**
	 * Zero until some code sets it.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/** 聊天昵称 */
	public static String nickname;
	/** 定位到的城市名 */
	public static String LOCATION_CITY = "";
	/** 定位城市的ID，"0" 为全国 */
	public static String LOCATION_CITY_ID = "0";
	/** 经度 */
	public static String LOCATION_X = "";
	/** 纬度 */
	public static String LOCATION_Y = "";
	/** 对方是否支持接收图片、语音 */
	public static boolean chatFunctionSWitcher = true;
}
