/*
 * Keeps a single disk cache with two directories: a size-capped byte cache keyed by URL hash, on
 * external storage when mounted and in the app cache directory otherwise, and an object cache of
 * Java-serialized values always in the app cache directory. init must run with a Context before
 * getInstance returns anything but null. Byte writes go through writeToFile, which deletes the
 * oldest files first to stay within 20 MB or within free disk space. clear empties both
 * directories.
 */
package com.solvivo.home.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class AppFileCache {
	/**
	 * 20*1024*1024 = 20,971,520 bytes; the cap is only applied while the disk has at least this
	 * much free.
	 */
	private static final int MAX_DIR_CACHE_SIZE = 20*1024*1024;
	private static AppFileCache instance;
	private String cacheRootDir;
	private File cacheDir;
	private File objectCacheDir;
	private Context mContext;

	private AppFileCache(Context context) {
		mContext = context;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断外部存储可用
			cacheRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			cacheRootDir = mContext.getCacheDir().getAbsolutePath();
		}
		cacheDir = new File(cacheRootDir + "/Solvivo_JIA/" + "cache");
		// Serialized objects always stay in private storage, whatever the external storage state.
		objectCacheDir = new File(mContext.getCacheDir().getAbsolutePath() + "/Solvivo_JIA/" + "cache");
		existsCacheDir();
	}

	private synchronized static void create(Context context) {
		if (instance == null) {
			instance = new AppFileCache(context);
		}
	}

	/**
	 * The unsynchronized check skips locking once built; create checks again under the lock, so
	 * racing first calls build one instance. Later calls ignore their Context.
	 */
	public static AppFileCache init(Context context) {
		if (instance == null) {
			create(context);
		}
		return instance;
	}

	public static AppFileCache getInstance() {
		return instance;
	}

	public String getCacheDirFullPath() {
		return cacheDir.getAbsolutePath();
	}
// 返回缓存目录下对应的缓存文件，文件以路径字符串的hash码命名。
	public File getFile(String url) {
		existsCacheDir();
		// The name is the URL's hashCode, so URLs with equal hash codes share one file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	// 序列化对象存放在应用私有缓存目录下，文件同样以名称字符串的hash码命名。
	private File getObjectFile(String name) {
		if (!objectCacheDir.exists()) {
			objectCacheDir.mkdirs();
		}
		return new File(objectCacheDir, String.valueOf(name.hashCode()));
	}

	/**
	 * Buffers the whole stream in memory in 1 KB reads and closes the caller's stream before
	 * writing.
	 */
	public synchronized void write(InputStream iStream, File file) throws IOException {// 将输入流中的数据写到文件
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		for (int length; (length = iStream.read(bytes)) != -1;) {
			oStream.write(bytes, 0, length);
		}

		iStream.close();
		oStream.close();

		writeToFile(oStream.toByteArray(), file);
	}

	public synchronized void write(byte[] bytes, File file) throws IOException {
		writeToFile(bytes, file);// 将字节数据写到文件
	}

	/**
	 * Example with 30 MB free on disk: a cache holding 19.5 MB leaves a 0.5 MB budget, so for a 1
	 * MB file the oldest files are deleted until the budget exceeds 1 MB. With less than 20 MB
	 * free, files are deleted only when the file is larger than free space, re-measuring the disk
	 * after each deletion.
	 */
	private void writeToFile(byte[] bytes, File file) throws IOException {
		int fSize = bytes.length;
		long availDiskSize = getDiskAvailSize();
		if (availDiskSize >= MAX_DIR_CACHE_SIZE) {// 磁盘空间充足时按20M的缓存上限计算剩余空间，不足则按修改时间删除旧文件
			int allfileSize = 0;
			File[] files = cacheDir.listFiles();
			for (int i = 0, size = files.length; i < size; i++) {
				allfileSize += files[i].length();
			}

			availDiskSize = MAX_DIR_CACHE_SIZE - allfileSize;
			if (availDiskSize < fSize) {
				Arrays.sort(files, new FileLastModifeSort());
				for (int i = 0, size = files.length; i < size; i++) {
					long tempFileSize = files[i].length();
					files[i].delete();
					availDiskSize += tempFileSize;
					size = files.length;
					if (fSize < availDiskSize) {
						break;
					}
				}
			}
		} else {
			if (fSize > availDiskSize) {
				File[] files = cacheDir.listFiles();
				Arrays.sort(files, new FileLastModifeSort());
				for (int i = 0, size = files.length; i < size; i++) {
					files[i].delete();
					size = files.length;
					availDiskSize = getDiskAvailSize();
					if (fSize < availDiskSize) {
						break;
					}
				}
			}
		}

		// The write is skipped only when the budget is below one byte; a budget between 1 and the
		// file size still writes.
		if (availDiskSize < 1) {
			return;
		}
		FileOutputStream foStream = new FileOutputStream(file);
		try {
			foStream.write(bytes);
			foStream.flush();
		} finally {
			foStream.close();
		}
		// Stamps the file as newest so the oldest-first eviction keeps it longest.
		file.setLastModified(System.currentTimeMillis());// set modified time
	}

	/**
	 * Creates or overwrites the named object file; I/O errors are printed and swallowed, not
	 * thrown.
	 */
	public synchronized void write(Object obj, String fileName) throws IOException {// 将对象序列化写到文件
		File file = getObjectFile(fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream ostream = new ObjectOutputStream(fos);
				ostream.writeObject(obj);
				ostream.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no file exists or the class cannot be found; other stream errors propagate
	 * as IOException.
	 */
	public Object read(String dirName) throws IOException {
		Object result = null;
		File file = getObjectFile(dirName);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream istream = new ObjectInputStream(fis);
					result = istream.readObject();
				} finally {
					fis.close();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private long getDiskAvailSize() {
		StatFs stat = new StatFs(cacheRootDir);// 如果是存储卡，则获取的是sdcard的容量如果是机身存储，则获取的是手机的存储容量
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getAvailableBlocks();
		// Both factors are long, so large volumes do not overflow.
		return totalBlocks * blockSize;
	}

	private void existsCacheDir() {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Deletes only the entries directly inside each directory; File.delete leaves any non-empty
	 * subdirectory.
	 */
	public void clear() {
		if (cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
		if (objectCacheDir.exists()) {
			File[] files = objectCacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Orders by lastModified ascending, so index 0 after sorting is the oldest file.
	 */
	class FileLastModifeSort implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
