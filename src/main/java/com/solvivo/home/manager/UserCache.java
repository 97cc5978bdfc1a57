/*
 * Keeps UserInfo objects on disk. Each file starts with an expiry time in milliseconds followed by
 * the serialized object, and reads delete and skip any file whose time has passed.
 */
package com.solvivo.home.manager;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用户信息持久化
 */
public class UserCache extends AbstractCache<String, UserInfo> {

	public UserCache(String dirSuffix) {
		super(dirSuffix);
		enableDiskCache(SFJApplication.getInstance(), 1);
	}

	@Override
	public String getFileNameForKey(String key) {
		// File names are the decimal hash code of the key, so keys with equal hash codes share one
		// file.
		return String.valueOf(key.hashCode());
	}

	@Override
	protected UserInfo readCacheFromDisk(String key) throws IOException {
		File f = getFileForKey(key);
		if (!f.exists()) {
			return null;
		} else {
			FileInputStream fis = new FileInputStream(f);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				long expirTime = in.readLong();
				boolean isExpited = System.currentTimeMillis() > expirTime;
				if (isExpited) {
					fis.close();
					f.delete();// 文件删除
					return null;
				} else {
					try {
						return (UserInfo) in.readObject();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return null;
					}
				}
			} finally {
				fis.close();
			}
		}
	}

	@Override
	protected void writeValueToDisk(ObjectOutputStream os, UserInfo value)
			throws IOException {
		// Expiry is now plus 604800000 ms, that is 7 × 24 × 3600 × 1000; the long must be written
		// before the object because readCacheFromDisk reads it first.
		long expirTime = System.currentTimeMillis() + 604800000L;// 7天后过期
		os.writeLong(expirTime);
		os.writeObject(value);
	}
}
