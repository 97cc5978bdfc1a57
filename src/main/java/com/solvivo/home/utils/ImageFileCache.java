/*
 * Caches bitmaps on disk under the external storage root in Solvivo_JIA/imagecache, each file
 * named by the last segment of its URL. Building the singleton trims the directory once, and every
 * save first applies a file-count limit that evicts the oldest files. Reads restamp a file's
 * modification time, so oldest-first eviction removes the least recently used images. getFile
 * works differently: it copies an entry from Universal Image Loader's disk cache to a .jpg file
 * beside it.
 */
package com.solvivo.home.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solvivo.home.SFJApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("NewApi")
public class ImageFileCache {
	private static ImageFileCache instance;
	/**
	 * Stays null until the first saveBitmap; earlier getImage calls decode with default options.
	 */
	private static BitmapFactory.Options options;
	private static final String TAG = "ImageFileCache";
	private static final int MB = 1024*1024;
	private static final int CACHE_SIZE = 3; //文件缓存3M
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 1; //SD卡最少剩余1M
	private static final int FILE_COUNT = 60000; //缓存文件最大的个数
	/**
	 * Set by getDirectory and read by checkFreeSpace; the constructor calls getDirectory, so it is
	 * set once an instance exists.
	 */
	private String cacheDir;//缓存目录
	public ImageFileCache() {
		removeCache(getDirectory());
	}

	public static synchronized ImageFileCache getInstance() {
		if (instance == null) {
			instance = new ImageFileCache();
		}
		return instance;
	}

	// 从缓存中获取图片
	public Bitmap getImage(String url) {
		// URLs ending in the same file name share one cache entry.
		String path= getDirectory()+"/"+convertUrlToFileName(url);
		File file = new File(path);
		if (file.exists()) {// 文件存在 
			Bitmap bmp = BitmapFactory.decodeFile(path,options);
			if (bmp == null) {
				// A file that no longer decodes is removed so it is not tried again.
				file.delete();
			}else {
				updateFileTime(path);
				UtilsLog.e("photo", "从硬盘中获取图片");
				return bmp;
			}
		}
		return null;
	}

	//将图片存入文件缓存
	public void saveBitmap(Bitmap bm, String url) {
		if (options == null) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// inJustDecodeBounds ends false, so decodes return pixels and not just sizes.
			options.inJustDecodeBounds = false;
		}
		
		// checkFreeSpace returns false while the directory is missing, so it must already exist,
		// for example via createFileCachePath.
		if (bm == null ||!checkFreeSpace()) {
			return;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir + "/" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 50 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 50, outStream);
			UtilsLog.e("photo", "图片被存到硬盘");
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * 通过指定图片存储路径和图片url名得到file类型图片
	 * @param url 图片地址
	 * @return 图片路径url对应在SDcard上图片存储路径,返回的是jpg类型的文件路径
	 */

	public File getFile(String url){
		File f = null;
		try {
			// The source is Universal Image Loader's cache file for this URL; the copy gets the
			// same path plus ".jpg", and any failure leaves null.
			String path = StorageUtils.getCacheDirectory(SFJApplication.getInstance().getApplicationContext()).toString() + "/" + new HashCodeFileNameGenerator().generate(url);
			copyFile(path,path+".jpg");
			f = new File(path+".jpg");
			if (!f.exists()) {
				f = null;
			}
		}catch(Exception ex){}
		return f;
	}

	/** 
	 * 复制单个文件 
	 * @param oldPath:String 
	 *            原始文件路径 如：c:/fqf.txt 
	 * @param newPath:String 
	 *            复制后新文件路径如：f:/fqf.txt 
	 */  
	private void copyFile(String oldPath, String newPath) {  
		try {  
			int byteRead = 0;
			File oldFile = new File(oldPath);  
			if (oldFile.exists()) { //文件存在时  
				InputStream in = new FileInputStream(oldPath);  //读入原文件 
				try {
					FileOutputStream fos = new FileOutputStream(newPath);  
					try {
						byte[] buffer = new byte[1024];   //创建1k的bit数组
						while ( (byteRead = in.read(buffer)) != -1) { 
							fos.write(buffer, 0, byteRead);  
						}  
						//清理数据
						fos.flush();
					} finally {
						fos.close();
					}
				} finally {
					in.close();  
				}
			}  
		}  
		catch (Exception e) {  
			e.printStackTrace();  
		}  
	}  


	/**
	 * Returns true under 60,000 files; otherwise deletes the oldest one at a time, listing again
	 * after each deletion, until the count drops below the limit.
	 */
	private boolean checkFreeSpace(){//检查缓存文件数量，达到上限时删除最旧的文件
		try{
			File dir = new File(cacheDir);
			File[] files = dir.listFiles();
			if(files==null){
				return false;
			}
			if(files.length < FILE_COUNT){
				return true;
			}
			//按修改时间排序
			Arrays.sort(files, new FileLastModifSort());
			for(int i=0; i<FILE_COUNT; i++){
				files[i].delete();//从最旧的文件开始删除
				if(dir.listFiles().length < FILE_COUNT){
					return true;
				}
			}
		}catch(Exception ex){
			return false;
		}
		return false;
	}
	
	/**
	 * 根据文件的最后修改时间进行排序
	 */
	private class FileLastModifSort implements Comparator<File>{
		@Override
		public int compare(File o1, File o2) {
			if(o1.lastModified() > o2.lastModified()){
				return 1;
			}
			else if(o1.lastModified() == o2.lastModified()){
				return 0;
			}
			else{
				return -1;
			}
		}
	}
	
	//缓存超过3M或SD卡空间不足时，删除40%最旧的文件
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				files[i].delete();
			}
		}

		return true;
	}

	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	public String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		return strs[strs.length - 1].trim();
	}

	public String getDirectory() {
		String dir = getSDPath() + "/Solvivo_JIA" + "/" + "imagecache";
		// Also refreshes the field that checkFreeSpace lists.
		cacheDir = dir;
		return dir;
	}

	private static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		// With no card mounted, paths built from this start at "/Solvivo_JIA".
		return (sdDir != null) ? sdDir.toString() : "";
	}

	public static void createFileCachePath() {
		File destDir = new File(getSDPath() + "/Solvivo_JIA" + "/"
				+ "imagecache");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}
	
	/**
	 * Same as saveBitmap but stores JPEG at full quality and leaves options untouched.
	 */
	public void saveBitmapSecond(String url, Bitmap bm) {
		if (bm == null ||!checkFreeSpace()) {
			return;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir + "/" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			UtilsLog.e("photo", "图片被存到硬盘");
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	public Bitmap getBitmapSecond(String url){
		
		return null;
	}
	 
}
