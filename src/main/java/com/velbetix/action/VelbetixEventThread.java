/*
 * Last step of the chain: sends /Event with the campaign, ids, cpi, cpm, cpc and the phone's local
 * time to the host. Only a 200 answer stores cpi, cpm and cpc, so a failed send leaves the values
 * from an earlier success.
 */
package com.velbetix.action;

import android.util.Log;

import org.apache.http.HttpStatus;

// sends the campaign event with its cpi, cpm and cpc, and keeps what was sent
public class VelbetixEventThread extends Thread {
	private VelbetixEvent event;

	public VelbetixEventThread(VelbetixEvent event) {
		this.event = event;
	}

	@Override
	public void run() {
		String parameter = "/Event?campaignid=" + event.campaignId + "&deviceid=" + event.deviceId
				+ "&googleadid=" + event.advertisingId + "&cpi=" + event.cpi + "&cpm=" + event.cpm + "&cpc=" + event.cpc
				+ "&time=" + VelbetixUtility.getPhoneTime();

		event.httpConnection.connectToURL(event.host, parameter);
		if (event.httpConnection.responseCode != HttpStatus.SC_OK) {
			Log.v("VELBETIX", "event not taken: " + event.httpConnection.responseCode);
			return;
		}
		event.velbetix_settings.edit().putString(VelbetixEvent.velbetix_cpi, event.cpi)
				.putString(VelbetixEvent.velbetix_cpm, event.cpm).putString(VelbetixEvent.velbetix_cpc, event.cpc).commit();
	}
}
