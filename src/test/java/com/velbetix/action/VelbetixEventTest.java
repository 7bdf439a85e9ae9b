/*
 * Checks that constructing VelbetixEvent reports a campaign event to the ad server in three
 * requests: Hosts to learn the tracking host, then DeviceInfo and Event sent to that host. The
 * event carries the campaign id, the device's ANDROID_ID and the cpi and cpm given to the
 * constructor. The test treats the work as done once cpm is stored in the velbetix_data
 * preferences, and shows that without the permissions nothing is sent.
 */
package com.velbetix.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.android.mobirixplugin.MainActivity;
import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VelbetixEventTest {
	private Activity game;

	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		StandInServer.received.clear();
		game = Robolectric.setupActivity(MainActivity.class);
		// a device has its ANDROID_ID; Robolectric's starts without one
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	private static List<String> urls() {
		List<String> urls = new ArrayList<String>();
		// A copy is iterated because worker threads may still add to the synchronized list; each
		// entry is "url {form}", so the URL ends at the first space.
		for (String request : new ArrayList<String>(StandInServer.received))
			urls.add(request.substring(0, request.indexOf(' ')));
		return urls;
	}

	@Test
	public void campaignEventReachesTheAdServer() throws Exception {
		shadowOf(game.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
		new VelbetixEvent(game, "CAMPAIGN-7", "0.25", "1.5");
		// The requests run after the constructor returns, so this polls until the cpm key has been
		// stored.
		UnityMessages.until(() -> game.getSharedPreferences(VelbetixEvent.velbetix_data, 0).contains(VelbetixEvent.velbetix_cpm));

		// Order matters: the server rejects an Event from a device id that has not sent its
		// DeviceInfo first.
		assertEquals(List.of("https://napi.adservice.example/Hosts", "https://track.adservice.example/DeviceInfo", "https://track.adservice.example/Event"), urls());
		String event = StandInServer.received.get(2);
		assertTrue(event, event.contains("campaignid=CAMPAIGN-7") && event.contains("deviceid=9774d56d682e549c"));
		// cpc is not passed to the constructor and goes out as 0.
		assertTrue(event, event.contains("cpi=0.25") && event.contains("cpm=1.5") && event.contains("cpc=0"));
		// The host from the Hosts reply is kept in preferences under velbetix_host.
		assertEquals("https://track.adservice.example", game.getSharedPreferences(VelbetixEvent.velbetix_data, 0).getString(VelbetixEvent.velbetix_host, null));
	}

	@Test
	public void deviceWithoutThePermissionsSendsNothing() throws Exception {
		// With none of the permissions granted, not even the Hosts request goes out.
		new VelbetixEvent(game, "CAMPAIGN-7", "0.25", "1.5");
		UnityMessages.settle();
		assertTrue(StandInServer.received.isEmpty());
	}
}
