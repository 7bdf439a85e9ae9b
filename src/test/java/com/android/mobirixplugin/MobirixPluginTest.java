/*
 * Robolectric tests for MobirixPlugin's two store links. Each test sets up a MainActivity first,
 * calls the plugin, then checks the next intent that activity started. CallHome must send a VIEW
 * intent for the developer page, and when the shadow package manager has a launcher activity in
 * the Play Store package, that intent must also name the package. CallShop must send a VIEW intent
 * for the publisher search.
 */
package com.android.mobirixplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MobirixPluginTest {

	@Test
	public void callHomeOpensTheDeveloperPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		MobirixPlugin.CallHome();
		// The plugin's intent is recorded on this activity's shadow, which is why the activity is
		// set up before the call.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", intent.getDataString());
	}

	@Test
	public void callHomeGoesThroughThePlayStoreWhenItIsInstalled() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Registered as a MAIN/LAUNCHER activity in the shadow package manager, so the package
		// lookup sees the store installed.
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(store, filter);
		MobirixPlugin.CallHome();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", intent.getComponent().getPackageName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", intent.getDataString());
	}

	@Test
	public void callShopOpensThePublisherSearch() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		MobirixPlugin.CallShop();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/search?q=pub:sampledev", intent.getDataString());
	}
}
