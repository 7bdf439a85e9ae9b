/*
 * Static helpers the Velbetix event reads the device through: a permission check, ANDROID_ID, a
 * per-install UUID in velbetix_data, the IMEI, the wifi MAC address, the phone's local time and
 * the last network location.
 */
package com.velbetix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class VelbetixUtility {

	// the device can report only with the permissions the SDK reads its ids and the network with
	public static boolean velbetixCheckDevice(Context context) {
		String[] permissions = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE" };
		// Stops at the first missing permission, so only that one is logged even when several are
		// missing.
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.e("VELBETIX", "permission missing: " + permission);
				return false;
			}
		}
		return true;
	}

	public static String getDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// one id for this install, kept under velbetix_uuid
	public static String getUUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(VelbetixEvent.velbetix_data, Context.MODE_PRIVATE);
		String uuid = settings.getString(VelbetixEvent.velbetix_uuid, null);
		// The first call creates and commits the UUID; later calls return the same value for as
		// long as the preferences file keeps it.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			settings.edit().putString(VelbetixEvent.velbetix_uuid, uuid).commit();
		}
		return uuid;
	}

	public static String getIMEI(Context context) {
		try {
			// Without READ_PHONE_STATE the call throws SecurityException, turned into null here.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static String getPhoneTime() {
		// Locale.US keeps the digits ASCII whatever the device language; the device's time zone
		// applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// the last known location, where the app may read it
	public static Location getLocation(Context context) {
		// Without coarse-location permission it returns null before touching the location manager.
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
			return null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Also null when the network provider has no last fix.
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
