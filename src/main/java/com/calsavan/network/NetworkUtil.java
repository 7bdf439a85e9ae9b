/*
 * Turns the active network into a status line: connected wifi gives "Wifi enabled", connected
 * mobile "Mobile data enabled", and anything else, such as no network, a network not yet connected
 * or another connected type, gives "Not connected to Internet".
 */
package com.calsavan.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return "Wifi enabled";
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return "Mobile data enabled";
		}
		return "Not connected to Internet";
	}
}
