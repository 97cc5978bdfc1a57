/*
 * Stores any Serializable object in the private share_entry preferences as a Base64 string of its
 * Java serialization, and reads it back by key with the expected class. Writes use commit, so they
 * are finished on disk before the method returns.
 */
package com.solvivo.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 在 SharedPreferences 中保存可序列化的对象。
 */
public class ShareUtils {

	private static final String SHARE_NAME = "share_entry";
	private SharedPreferences sp;

	public ShareUtils(Context context) {
		sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public void setShareForEntry(String key, Object entry) {
		// A null entry clears the key rather than storing anything.
		if (entry == null) {
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(entry);
			oos.close();
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
			// When serialization fails, e.g. the object is not Serializable, the old value is
			// dropped so a later read gets null instead of stale data.
			sp.edit().remove(key).commit();
		}
	}

	/**
	 * 没有保存或读取失败时为 null。
	 */
	public <T> T getEntryForShare(String key, Class<T> cls) {
		String value = sp.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			// A corrupt string, a class that no longer matches or a value of another type all
			// throw here and yield null.
			return cls.cast(ois.readObject());
		} catch (Exception e) {
			return null;
		}
	}
}
