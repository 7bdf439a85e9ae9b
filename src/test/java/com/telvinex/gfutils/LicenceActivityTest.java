/*
 * Checks LicenceActivity, which fetches its text from LoginActivity.licenceUrl, shows it in
 * textview1 and takes its screen orientation from the orientation extra. open waits until button1
 * is enabled, the sign these tests use that the fetch has ended, whether with the licence text or
 * with the error.
 */
package com.telvinex.gfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceActivityTest {

	private LicenceActivity open(int orientation) throws Exception {
		StandInServer.start();
		Intent intent = new Intent().putExtra("kind", "1").putExtra("orientation", orientation);
		final LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, intent).setup().get();
		final Button agree = (Button) licence.findViewById(licence.getResources().getIdentifier("button1", "id", licence.getPackageName()));
		// The agree button is expected to become enabled after a good reply and after a failed
		// fetch alike, so both tests can wait on it.
		UnityMessages.until(() -> agree.isEnabled());
		return licence;
	}

	private static String text(LicenceActivity licence) {
		return ((TextView) licence.findViewById(licence.getResources().getIdentifier("textview1", "id", licence.getPackageName()))).getText().toString();
	}

	@Test
	public void showsTheLicenceTextFromTheServer() throws Exception {
		LicenceActivity licence = open(0);
		assertTrue(text(licence), text(licence).startsWith("Terms of service"));
		// Orientation extra 0 gives SCREEN_ORIENTATION_LANDSCAPE.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, licence.getRequestedOrientation());
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheFailure() throws Exception {
		// licenceUrl is static, so it is pointed at a host that does not resolve and restored in
		// finally, keeping later tests on the real address.
		String licenceUrl = LoginActivity.licenceUrl;
		LoginActivity.licenceUrl = "http://down.gfutils.example/Licence";
		try {
			LicenceActivity licence = open(3);
			// The failure's exception text takes the place of the licence, and orientation extra 3
			// gives reverse landscape.
			assertTrue(text(licence), text(licence).contains("UnknownHostException"));
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, licence.getRequestedOrientation());
		} finally {
			LoginActivity.licenceUrl = licenceUrl;
		}
	}
}
