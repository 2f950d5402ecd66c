package com.jallalia.ftalk.util;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the customer server's enc='1' values: Base64 text of AES/ECB/PKCS5Padding data whose
 * 128-bit key is the first 16 bytes of the SHA-256 digest of the key string (UTF-8).
 */
public class CipherFTalk {

	/**
	 * Returns the plain UTF-8 text, or null when the value cannot be decoded or decrypted.
	 */
	public static String decrypt(String value, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
			byte[] plain = cipher.doFinal(Base64.decode(value.trim(), Base64.DEFAULT));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			Log.e("fTalk", "" + e);
			return null;
		}
	}
}
