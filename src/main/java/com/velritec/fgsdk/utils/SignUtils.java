/*
 * Builds a signature string from a JSON object and hashes strings with MD5. toSignString joins the
 * object's entries, sorted by key, as key=value pairs separated by ampersands. md5 returns the
 * lowercase hex digest, or null if hashing throws.
 */
package com.velritec.fgsdk.utils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {
	public static String md5(String input) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on that encoding.
			byte[] inputBytes = input.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(inputBytes);
			byte[] digest = messageDigest.digest();
			int length = digest.length;
			char[] hexChars = new char[2 * length];
			int pos = 0;
			for (int k = 0; k < length; k++) {
				int value = digest[k];
				// Each byte yields two hex characters, high nibble first. For example, byte 0xA5
				// (value -91) gives 'a' then '5', and the mask drops the sign bits left by the
				// shift.
				hexChars[(pos++)] = hexDigits[(0xF & value >>> 4)];
				hexChars[(pos++)] = hexDigits[(value & 0xF)];
			}
			return new String(hexChars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toSignString(JSONObject object) {
		String str = null;
		if ((object == null) || (object.length() <= 0)) {
			return null;
		}
		Iterator keyIterator = object.keys();
		Object[] keys = new Object[object.length()];
		int i = 0;
		while (keyIterator.hasNext()) {
			keys[i] = keyIterator.next();
			i++;
		}
		// Keys sort in natural String order, so {b:1, a:2} becomes a=2&b=1.
		Arrays.sort(keys);
		try {
			for (int j = 0; j < keys.length; j++) {
				if (j == 0) {
					str = keys[j] + "=" + object.getString(String.valueOf(keys[j]));
					continue;
				}
				str = str + "&" + keys[j] + "=" + object.getString(String.valueOf(keys[j]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}
}
