/*
 * Checks connectivity through the system ConnectivityManager, reached via the application context.
 * It reports whether any active network is connected, or whether the Wi-Fi or mobile network in
 * particular is.
 */
package com.garnetia.httpx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * Returns null when the manager or the network of that type is absent, so the callers'
	 * comparison with CONNECTED yields false.
	 */
	private static NetworkInfo.State getNetworkState(Context context, int type) {
		NetworkInfo.State state = null;
		ConnectivityManager cm = getConnectManager(context);
		if (cm != null) {
			NetworkInfo info = cm.getNetworkInfo(type);
			if (info != null) {
				state = info.getState();
			}
		}
		return state;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager cm = getConnectManager(context);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED;
	}

	public static boolean isMobileConnected(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED;
	}

	private static ConnectivityManager getConnectManager(Context context) {
		return (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
