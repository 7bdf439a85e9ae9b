/*
 * Forwards each connectivity broadcast to Unity as a status string from NetworkUtil, sent to the
 * AndroidNativeNetwork object's OnChangeNetworkState method.
 */
package com.calsavan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		String status = NetworkUtil.getConnectivityStatusString(context);

		// The native send is wrapped so that a broadcast arriving while the Unity native side is
		// unavailable does not crash the receiver.
		try {
			UnityPlayer.UnitySendMessage("AndroidNativeNetwork", "OnChangeNetworkState", status);
		} catch (UnsatisfiedLinkError e) {
		}

	}
}
