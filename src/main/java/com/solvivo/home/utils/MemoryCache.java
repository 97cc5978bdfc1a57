/*
 * Holds a process-wide bitmap cache in memory plus static layout flags shared by detail screens.
 * The LruCache budget is one-eighth of the maximum heap in bytes, and bitmaps are weighed by their
 * byte count, so the least recently used ones are evicted once that total is exceeded.
 */
package com.solvivo.home.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 类的描述：用来缓存图片的cache类
 */
public class MemoryCache {
	private static LruCache<String,Bitmap> bitmapMemCache;
	public static boolean CurActivityIsOrientationLandscape;// 当前Activity是否横屏显示
	public static boolean HeadBarVisible =true;// 详情页是否显示标题栏
	public static boolean BottomBarVisible =true;// 详情页是否显示底部栏
	public static int HeadBarHeight =0;// 详情页标题栏高度
	public static boolean tagVisible = true;// 详情页标签是否显示


	static{
		if(bitmapMemCache==null){
			//得到app最大的可得到内存      
			int appMaxMemory =(int)Runtime.getRuntime().maxMemory();
			// Example: a 64 MB heap limit gives an 8 MB budget.
			int cacheSize =appMaxMemory/8;
			bitmapMemCache =new LruCache<String,Bitmap>(cacheSize){
				//必须重写此方法来衡量每张图片的大小，默认返回图片数量。      
				@Override
				protected int sizeOf(String key, Bitmap bmap) {
					//Android3.1 byte count        
					return bmap.getByteCount();
				}
			};

		}
	}
	public static void add(String key, Bitmap bitmap){
		// An existing bitmap for the key is kept and the new one dropped; the lookup also marks
		// the existing entry as recently used.
		if(MemoryCache.get(key)==null){
			bitmapMemCache.put(key, bitmap);
		}
	}
	public static Bitmap get(String key) {
		return bitmapMemCache.get(key);
	}
}
