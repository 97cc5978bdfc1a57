/*
 * Encrypts a string with single DES in CBC mode with PKCS5 padding and returns the result as
 * one-line Base64.
 */
package com.solvivo.home.chat.manager.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密（CBC，PKCS5 填充，结果为 Base64）。
 */
public class DES {

	private static final String KEY = "sfj!2014";

	public static String encodeDES(String text) throws Exception {
		byte[] key = KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key));
		// The text is encoded as UTF-8 before encryption, NO_WRAP leaves no line breaks in the
		// output, and each call builds its own Cipher.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
