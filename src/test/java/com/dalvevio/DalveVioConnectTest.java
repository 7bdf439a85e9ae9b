/*
 * Exercises DalveVio_Unity.Unity_Connect_To_DalveVio end to end. The game looks for a verify file
 * another app leaves on external storage, reports the mission to the server, stores YES under
 * DalveVioConnected plus the mission key in the app's shared preferences and tells the named Unity
 * handler object the outcome. Each test starts StandInServer, which records every request in
 * received, and clears that list so request counts start at zero.
 */
package com.dalvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.android.mobirixplugin.MainActivity;
import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DalveVioConnectTest {
	private static final String MISSION = "DV-MISSION-0001";
	/**
	 * The key listed for MISSION in the server's mission table; wrongSecurityKeyFails passes a
	 * different one to get a rejection.
	 */
	private static final String SECURITY = "7f3c9a21e8b4";
	private Activity game;

	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		StandInServer.received.clear();
		game = Robolectric.setupActivity(MainActivity.class);
		shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE", "android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
	}

	// the other app marks the mission as done for this member
	private void writeVerifyFile(String missionKey) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DalveVio/data");
		dir.mkdirs();
		// The name is "mission" plus the plugin's own Utils.SHA1 of the mission key, so the test
		// names the file exactly as the plugin looks for it; member-42 is the member the mission
		// was done for.
		try (FileWriter out = new FileWriter(new File(dir, "mission" + Utils.SHA1(missionKey) + ".dat"))) {
			out.write("member-42");
		}
	}

	@Test
	public void completedMissionIsAcceptedOnce() throws Exception {
		writeVerifyFile(MISSION);
		DalveVio_Unity.Unity_Connect_To_DalveVio(MISSION, SECURITY, "true", "MissionHandler");
		// The result arrives off the test thread, so await keeps running posted main-thread work
		// until ConnectSuccess shows up or 10 s pass.
		UnityMessages.await("MissionHandler ConnectSuccess Success");
		assertEquals("YES", game.getSharedPreferences(game.getPackageName(), 0).getString("DalveVioConnected" + MISSION, "NO"));
		assertEquals(1, StandInServer.received.size());
		// a release build reports to the live server, over https
		assertTrue(StandInServer.received.get(0), StandInServer.received.get(0).startsWith("https://api.sdk-service.example/SenseApi/sdksense/" + MISSION + " "));

		// A second connect for a mission already stored as YES sends no request and no Unity
		// message; settle gives any worker half a second before both counts are checked.
		DalveVio_Unity.Unity_Connect_To_DalveVio(MISSION, SECURITY, "true", "MissionHandler");
		UnityMessages.settle();
		assertEquals(1, StandInServer.received.size());
		assertEquals(1, UnityMessages.all().size());
	}

	@Test
	public void wrongSecurityKeyFails() throws Exception {
		writeVerifyFile(MISSION);
		// With a wrong key the server rejects the report, Unity gets ConnectFailure and the
		// preference keeps its default NO.
		DalveVio_Unity.Unity_Connect_To_DalveVio(MISSION, "not-the-key", "false", "MissionHandler");
		UnityMessages.await("MissionHandler ConnectFailure Failure");
		assertEquals("NO", game.getSharedPreferences(game.getPackageName(), 0).getString("DalveVioConnected" + MISSION, "NO"));
	}

	@Test
	public void noVerifyFileSendsNothing() throws Exception {
		// No verify file is written for DV-MISSION-0002, so nothing is sent and Unity is not told
		// anything, not even a failure.
		DalveVio_Unity.Unity_Connect_To_DalveVio("DV-MISSION-0002", "c41d07e95a3b", "true", "MissionHandler");
		UnityMessages.settle();
		assertTrue(StandInServer.received.isEmpty());
		assertTrue(UnityMessages.all().isEmpty());
	}
}
