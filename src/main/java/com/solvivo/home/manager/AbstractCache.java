/*
 * A Map-shaped cache with an in-memory tier and an optional disk tier; subclasses supply the file
 * name for each key and how values are written to and read from disk. The constructor fixes the
 * memory tier as either plain references or SoftReferences. get checks memory first, falls back to
 * readCacheFromDisk, and puts any value it finds back into memory. put writes to memory and also
 * to disk once enableDiskCache has succeeded. The mutating methods are synchronized on the
 * instance, and several Map operations throw UnsupportedOperationException.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCache<K, V> implements Map<K, V> {
	public static final int DISK_CACHE_PHONE = 0;
	public static final int DISK_CACHE_SDCARD = 1;

	/**
	 * Always created; softCache exists only when the two-argument constructor runs, and the
	 * one-argument constructor leaves mUseSoftReference false, so softCache is never reached
	 * there.
	 */
	protected HashMap<K, V> cache;
	private String dirName;
	/**
	 * Fixed at construction; it selects the memory tier for get, put, containsKey, remove, size,
	 * isEmpty and both clears.
	 */
	private boolean mUseSoftReference = false;
	protected HashMap<K, SoftReference<V>> softCache;
	private String diskCacheDirectory;
	private boolean diskCacheEnabled;

	/**
	 * 60 × 60 × 24 × 7 × 1000 = 604,800,000 ms, seven days.
	 */
	static final long EXPIR_TIME = 60 * 60 * 24 * 7 * 1000;
	static final int VERSION = 1;

	public AbstractCache(String dirName) {
		this.dirName = dirName;
		cache = new HashMap<K, V>();
	}

	public AbstractCache(String dirName, boolean enableSoftReference) {
		this.mUseSoftReference = enableSoftReference;
		this.dirName = dirName;
		softCache = new HashMap<K, SoftReference<V>>();
		cache = new HashMap<K, V>();
	}

	/**
	 * Only DISK_CACHE_SDCARD with mounted external storage uses external storage plus
	 * ROOT_DIR_PATH; DISK_CACHE_PHONE, an unmounted card or any other flag falls back to the app
	 * cache dir, e.g. dirName "img" gives <cacheDir>/img. Disk caching is on exactly when the
	 * directory exists after mkdirs, so an existing directory counts.
	 */
	public boolean enableDiskCache(Context context, int flag) {
		String rootDir;
		Context appContext = context.getApplicationContext();
		if (flag == DISK_CACHE_SDCARD
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			rootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ APPConfiguration.ROOT_DIR_PATH;
		} else if (flag == DISK_CACHE_PHONE) {
			rootDir = appContext.getCacheDir().getAbsolutePath();
		} else {
			rootDir = appContext.getCacheDir().getAbsolutePath();
		}
		this.diskCacheDirectory = rootDir + "/" + dirName;
		File dirFile = new File(diskCacheDirectory);
		dirFile.mkdirs();
		diskCacheEnabled = dirFile.exists();
		return diskCacheEnabled;
	}

	protected boolean isSynchrDisk() {
		return diskCacheEnabled;
	}

	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}

	/**
	 * The file name comes from getFileNameForKey, and the stream is closed in finally even if
	 * writeValueToDisk throws; I/O errors are only printed.
	 */
	public synchronized void writeToDisk(K key, V value) {
		File f = new File(this.diskCacheDirectory + "/"
				+ getFileNameForKey(key));
		try {
			f.createNewFile();
			f.deleteOnExit();
			ObjectOutputStream ostream = new ObjectOutputStream(
					new FileOutputStream(f));
			try {
				writeValueToDisk(ostream, value);
			} finally {
				ostream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected abstract void writeValueToDisk(ObjectOutputStream ostream,
			V value) throws IOException;

	protected abstract V readCacheFromDisk(K key) throws IOException;

	public abstract String getFileNameForKey(K key);

	protected File getFileForKey(K key) {
		return new File(this.diskCacheDirectory + "/" + getFileNameForKey(key));
	}

	@SuppressWarnings("unchecked")
	public synchronized V get(Object key) {
		V ret = null;
		if (mUseSoftReference) {
			SoftReference<V> softref = softCache.get(key);
			if (softref != null) {
				ret = softref.get();
				if (ret != null) {
					return ret;
				}
			}
		} else {
			ret = cache.get(key);
			if (ret != null) {
				return ret;
			}
		}
		try {
			ret = readCacheFromDisk((K) key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ret != null) {
			if (mUseSoftReference) {
				softCache.put((K) key, new SoftReference<V>(ret));
			} else {
				cache.put((K) key, ret);
			}
		}
		return ret;
	}

	/**
	 * Returns the value just stored; the disk copy is written only after enableDiskCache has
	 * returned true.
	 */
	public synchronized V put(K key, V value) {
		if (mUseSoftReference) {
			softCache.put(key, new SoftReference<V>(value));
		} else {
			cache.put(key, value);
		}
		if (isSynchrDisk()) {
			writeToDisk(key, value);
		}
		return value;
	}

	public synchronized void putAll(Map<? extends K, ? extends V> t) {
		throw new UnsupportedOperationException("Not support now");
	}

	/**
	 * In soft mode a key counts only while its referent is alive, so a collected entry reports
	 * false even though get may still reload it from disk.
	 */
	public synchronized boolean containsKey(Object key) {
		if (mUseSoftReference) {
			return softCache.containsKey(key) && softCache.get(key).get() != null;
		} else {
			return cache.containsKey(key);
		}
	}

	public synchronized boolean containsValue(Object value) {
		return cache.containsValue(value);
	}

	@SuppressWarnings("unchecked")
	public synchronized V remove(Object key) {
		V value = removeMemoryCache(key);
		if (diskCacheEnabled) {
			File f = getFileForKey((K) key);
			if (f.exists()) {
				f.delete();
			}
		}
		return value;
	}
	
	public synchronized V removeMemoryCache(Object key) {
		V value = null;
		if (mUseSoftReference) {
			SoftReference<V> softRef = softCache.remove(key);
			value = softRef != null ? softRef.get() : null;
		} else {
			value = cache.remove(key);
		}
		return value;
	}

	public Set<K> keySet() {
		return cache.keySet();
	}

	public Set<java.util.Map.Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("Not support now");
	}

	/**
	 * Counts memory entries only, including soft entries whose referent has been collected.
	 */
	public int size() {
		return mUseSoftReference ? softCache.size() : cache.size();
	}

	public boolean isEmpty() {
		return mUseSoftReference ? softCache.isEmpty() : cache.isEmpty();
	}

	/**
	 * Removes every file directly in the cache directory; clearMemoryCache, by contrast, keeps
	 * those files so get can reload them.
	 */
	public synchronized void clear() {
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();
		}
		if (diskCacheEnabled) {
			File[] files = new File(diskCacheDirectory).listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	public synchronized void clearMemoryCache() {
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();
		}
	}

	public Collection<V> values() {
		throw new UnsupportedOperationException("Not support now");
	}

	private void clearDiskCachIfNeeded() {
		if (!diskCacheEnabled) {
			return;
		}
	}
}
