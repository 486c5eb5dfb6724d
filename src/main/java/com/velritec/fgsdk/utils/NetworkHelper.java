/*
 * Checks connectivity through the system ConnectivityManager and opens a system settings screen
 * where the user can turn networking on. isNetworkAvailable reports whether the active network is
 * available. As a side effect it refreshes the cached networkType from the mobile and Wi-Fi
 * states. Settings screens are started for result with request code 2001, so the activity gets
 * their return in onActivityResult.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class NetworkHelper {
	private Activity activity;
	private NetworkType networkType;
	private ConnectivityManager connectivityManager;

	public NetworkHelper(Activity activity) {
		this.activity = activity;
		this.connectivityManager = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private void updateNetworkType() {
		// Devices without a mobile or Wi-Fi radio report no info for that type
		NetworkInfo mobileInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing NetworkInfo maps to a null state, which matches neither check below.
		NetworkInfo.State mobileState = (mobileInfo != null) ? mobileInfo.getState() : null;
		NetworkInfo.State wifiState = (wifiInfo != null) ? wifiInfo.getState() : null;
		if ((mobileState == NetworkInfo.State.CONNECTED) || (mobileState == NetworkInfo.State.CONNECTING)) {
			this.networkType = NetworkType.GPRS;
		}
		// Wi-Fi is checked last, so it wins when both are up. If neither is connected or
		// connecting, the previous networkType is kept, and it stays null until a first match.
		if ((wifiState == NetworkInfo.State.CONNECTED) || (wifiState == NetworkInfo.State.CONNECTING)) {
			this.networkType = NetworkType.WIFI;
		}
	}

	public void openNetworkSettings(int type) {
		// Newer platforms open the main settings screen; older ones address the wireless settings
		// activity directly by component name.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2001);
		} else {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(componentName);
			intent.setAction(Intent.ACTION_VIEW);
			this.activity.startActivityForResult(intent, 2001);
		}
	}

	public boolean isNetworkAvailable() {
		// With no active network this yields false, and isAvailable is only asked of a non-null
		// result.
		boolean available = (this.connectivityManager.getActiveNetworkInfo() != null)
				? this.connectivityManager.getActiveNetworkInfo().isAvailable()
				: false;
		updateNetworkType();
		return available;
	}

	public static enum NetworkType {
		GPRS, WIFI;
	}
}
