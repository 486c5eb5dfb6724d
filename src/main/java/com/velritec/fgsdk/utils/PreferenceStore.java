/*
 * Stores string values in a private SharedPreferences file, named fg_native_info unless the
 * constructor gets a non-empty name. Writes use commit, so they block until the value is saved and
 * return whether saving succeeded.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences prefs;
	private Context context;
	private String prefsName = "fg_native_info";

	public PreferenceStore(Context context) {
		this(context, null);
	}

	public PreferenceStore(Context context, String prefsName) {
		this.context = context;
		if ((prefsName != null) && (!"".equals(prefsName))) {
			this.prefsName = prefsName;
		}
		this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
	}

	public boolean removeValue(String key) {
		// A null key is refused with false and storage is left unchanged.
		if ((this.prefs == null) || (this.prefs.edit() == null) || (key == null))
			return false;
		return this.prefs.edit().remove(key).commit();
	}

	public boolean putValue(String key, String value) {
		if ((this.prefs == null) || (this.prefs.edit() == null))
			return false;
		return this.prefs.edit().putString(key, value).commit();
	}

	public String getValue(String key) {
		if (this.prefs != null) {
			// An absent key yields null rather than an empty string.
			return this.prefs.getString(key, null);
		}
		return null;
	}
}
