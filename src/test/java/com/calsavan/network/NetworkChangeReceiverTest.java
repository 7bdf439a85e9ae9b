/*
 * Checks that each CONNECTIVITY_ACTION broadcast is reported to Unity as an AndroidNativeNetwork
 * OnChangeNetworkState message describing the active network. The test sets the
 * ConnectivityManager's active network, sends the broadcast, then idles the main looper so the
 * receiver has run before the next change is made.
 */
package com.calsavan.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

	@Test
	public void unityHearsEachConnectivityChange() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// A null active network is the disconnected case, reported as "Not connected to Internet".
		shadowOf(cm).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		List<String> messages = UnityMessages.all();
		// Two messages, in broadcast order, show each broadcast was reported once and in the order
		// sent.
		assertEquals(2, messages.size());
		assertEquals("AndroidNativeNetwork OnChangeNetworkState Wifi enabled", messages.get(0));
		assertEquals("AndroidNativeNetwork OnChangeNetworkState Not connected to Internet", messages.get(1));
	}
}
