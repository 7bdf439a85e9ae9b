/*
 * Second network step of the chain, run once the host is known. It appends a /DeviceInfo query of
 * ids, brand, model and screen size to the host, adding lat and lng only when a location is known.
 * Only a 200 answer stores the ids and location in velbetix_settings and posts START_EVENT; any
 * other code ends the chain without storing.
 */
package com.velbetix.action;

import android.content.SharedPreferences;
import android.util.Log;

import org.apache.http.HttpStatus;

// sends the device's ids, brand, model and screen size to the host, and keeps the ids it sent
public class VelbetixDeviceInfoThread extends Thread {
	private VelbetixEvent event;
	private String manufacturer;
	private String model;

	public VelbetixDeviceInfoThread(VelbetixEvent event, String manufacturer, String model) {
		this.event = event;
		this.manufacturer = manufacturer;
		this.model = model;
	}

	@Override
	public void run() {
		// Values are joined without URL encoding, and a null one is written as text: a null imei
		// gives "&imei=null".
		String parameter = "/DeviceInfo?deviceid=" + event.deviceId + "&googleadid=" + event.advertisingId
				+ "&imei=" + event.imei + "&mac=" + event.macAddress + "&uuid=" + event.uuid
				+ "&brand=" + manufacturer + "&model=" + model
				+ "&width=" + event.screenWidth + "&height=" + event.screenHeight;
		if (event.location != null)
			parameter += "&lat=" + event.location.getLatitude() + "&lng=" + event.location.getLongitude();

		event.httpConnection.connectToURL(event.host, parameter);
		if (event.httpConnection.responseCode != HttpStatus.SC_OK) {
			Log.v("VELBETIX", "device info not taken: " + event.httpConnection.responseCode);
			return;
		}
		SharedPreferences.Editor editor = event.velbetix_settings.edit();
		editor.putString(VelbetixEvent.velbetix_deviceid, event.deviceId);
		editor.putString(VelbetixEvent.velbetix_googleadid, event.advertisingId);
		editor.putString(VelbetixEvent.velbetix_imei, event.imei);
		editor.putString(VelbetixEvent.velbetix_mac, event.macAddress);
		if (event.location != null) {
			editor.putString(VelbetixEvent.velbetix_lat, String.valueOf(event.location.getLatitude()));
			editor.putString(VelbetixEvent.velbetix_lng, String.valueOf(event.location.getLongitude()));
		}
		// Committed before START_EVENT is posted, so the stored ids are written before the event
		// thread starts.
		editor.commit();
		event.handler.sendEmptyMessage(VelbetixEventHandler.START_EVENT);
	}
}
