/*
 * A single shared instance decides the directories for cached chat images (small and large),
 * video, voice and splash-ad files, and helps name, list and delete files in them. The first
 * getInstance call runs createCachePath. Only when external storage is mounted does it put the
 * storage root in front of each relative path and create the directories; otherwise the fields
 * keep their relative paths. Callers join a directory from a getter with a name from a create*File
 * method. The class also computes a decode sample size from BitmapFactory.Options bounds.
 */
package com.solvivo.home.chat.manager.tools;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solvivo.home.MyConstants;
import com.solvivo.home.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFileCacheManager implements MyConstants {

	private static ChatFileCacheManager chatImgCache = null;
	/**
	 * Values for deleteCacheFile's fileClass; each picks the directory that a bare file name is
	 * resolved against.
	 */
	public static final int VOICE_PATH = 0;
	public static final int PIC_PATH = 1;
	public static final int VIDEO_PATH = 2;

	private String imgCacheDir = "/solvivo_jia/res/cache/mm_pic_cache";
	private String largeImgCacheDir = "/solvivo_jia/res/cache/mm_pic_cache/large";
	private String videoCacheDir = "/solvivo_jia/res/cache/mm_video_cache";
	private String voiceCacheDir = "/solvivo_jia/res/cache/mm_voice_cache";
	private String adCacheDir = "/solvivo_jia/res/cache/splash_ads";

	private ChatFileCacheManager() {
		createCachePath();
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and run createCachePath
	 * once.
	 */
	public static synchronized ChatFileCacheManager getInstance() {
		if (chatImgCache == null) {
			chatImgCache = new ChatFileCacheManager();
		}
		return chatImgCache;
	}

	public boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void createCachePath() {
		// Storage state is checked only here, in the constructor; if storage is mounted later, the
		// paths stay relative for the life of the instance.
		if (hasSdcard()) {
			imgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + imgCacheDir;
			largeImgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + largeImgCacheDir;
			videoCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + videoCacheDir;
			voiceCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + voiceCacheDir;
			adCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + adCacheDir;
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(voiceCacheDir);
			createPath(adCacheDir);
		}
	}

	private void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	//获取大图路径
	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	//获取小图路径
	public String getSmallImgPath() {
		return imgCacheDir;
	}
	
	//获取视频文件路径
	public String getVideoPath() {
		return videoCacheDir;
	}
	
	//获取音频文件路径
	public String getVoicePath() {
		return voiceCacheDir;
	}

	//获取启动广告文件路径
	public String getSplashAdPath() {
		return adCacheDir;
	}
	
	//创建图片文件名
	public String createImgFile() {
		// Returns a bare file name, not a path, stamped with the current time in milliseconds,
		// such as img<millis>.jpg; two calls in the same millisecond give the same name.
		return StringUtils.isNullOrEmpty(imgCacheDir) ? null: "img" + System.currentTimeMillis() + ".jpg";
	}
	
	//创建视频文件
	public String createVideoFile() {
		return StringUtils.isNullOrEmpty(imgCacheDir) ? null: "video" + System.currentTimeMillis() + ".mp4";
	}
	
	//创建语音文件
	public String createVoiceFile() {
		return StringUtils.isNullOrEmpty(voiceCacheDir) ? null: "voice" + System.currentTimeMillis() + ".amr";
	}
	
	//创建广告文件
	public String createSplashAdFile(String httpPath) {
		// The name comes from the URL's hashCode, so the same URL always maps to the same cached
		// file; a negative hash keeps its minus sign, as in ad-12345.jpg.
		return StringUtils.isNullOrEmpty(adCacheDir) || StringUtils.isNullOrEmpty(httpPath) ? null: "ad" + httpPath.hashCode() + ".jpg";
	}

	//删除某个文件
	public boolean deleteFile(String dataPath) {
		// True means the file existed when delete() was called; delete's own result is not passed
		// back.
		if (!StringUtils.isNullOrEmpty(dataPath)) {
			File deleteFile = new File(dataPath);
			if (deleteFile.exists()) {
				deleteFile.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 *   删除cach里 聊天的文件 
	 * @param fileName  文件名字  ，或路径
	 */
	public boolean deleteCacheFile(String fileName, int fileClass) {
		if (!StringUtils.isNullOrEmpty(fileName)) {
			// A name that contains a separator is treated as a full path and used as given. A bare
			// name such as voice1.amr with VOICE_PATH becomes <voiceCacheDir>/voice1.amr. Any
			// other fileClass value leaves the name unchanged.
			switch (fileClass) {
			case VOICE_PATH:
				if (!fileName.contains(File.separator)) {
					fileName = voiceCacheDir + File.separator + fileName;
				}
				break;
			case PIC_PATH:
				if (!fileName.contains(File.separator)) {
					fileName = imgCacheDir + File.separator + fileName;
				}
				break;
			case VIDEO_PATH:
				if (!fileName.contains(File.separator)) {
					fileName = videoCacheDir + File.separator + fileName;
				}
				break;
			default:
				break;
			}
			File deleteFile = new File(fileName);
			if (deleteFile.exists()) {
				deleteFile.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the small-image path is empty, and an empty list when the directory cannot
	 * be listed. Otherwise it returns the names that contain ".jpg" anywhere, in the order
	 * listFiles gives them.
	 */
	public List<String> getImageNameFromSD() {
		List<String> picList = new ArrayList<String>();
		String imagePath = getSmallImgPath();
		if (StringUtils.isNullOrEmpty(imagePath)) {
			picList = null;
		} else {
			File mfile = new File(imagePath);
			File[] files = mfile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.getName().contains(".jpg")) {
						picList.add(file.getName());
					}
				}
			}

		}
		return picList;
	}
	
	//计算图片解码的采样率，小于等于8时取2的幂，否则取8的倍数
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// For example, an initial size of 3 rounds up to 4, 5 rounds to 8, 9 rounds to (9 + 7) / 8
		// * 8 = 16, and 17 rounds to 24.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}
	
	//计算初始采样率
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest factor that brings the pixel count to at most maxNumOfPixels;
		// upperBound is the largest that keeps both sides at least minSideLength, and -1 turns
		// either limit off. For example, 4000x3000 with a limit of 1,000,000 pixels gives
		// ceil(sqrt(12)) = 4, and upperBound is 128, so the result is 4.
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 :
				(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 :
				(int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			// When minSideLength is given and the ranges overlap, upperBound wins even if
			// maxNumOfPixels was also given.
			return upperBound;
		}
	}
}
