/*
 * Checks that DeviceSetting's static calls change both the system brightness setting and the
 * current window's brightness for the game, then put both back. A known manual brightness of 40 is
 * set first, and the window value is read, so the recovery has values to compare against.
 */
package com.calsavan.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.android.mobirixplugin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

	@Test
	public void gameBrightnessIsSetAndRecovered() throws Exception {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		float before = activity.getWindow().getAttributes().screenBrightness;

		// SetGameWindowLight(200, 0.8f) writes 200 to SCREEN_BRIGHTNESS, switches the mode to
		// automatic and sets the window's screenBrightness to 0.8.
		DeviceSetting.SetGameWindowLight(200, 0.8f);
		assertEquals(200, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

		// Both recovery calls are needed: the window one restores screenBrightness to the value
		// read before, the app one restores the system setting to 40.
		DeviceSetting.RecoveryWindowBright();
		DeviceSetting.RecoveryAppBright();
		assertEquals(40, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(before, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
	}
}
