/*
 * First network step of the Velbetix chain: fetches the report host, keeps it trimmed on the event
 * and in preferences, then posts START_DEVICE_INFO; a null answer or a non-200 code ends the chain
 * here.
 */
package com.velbetix.action;

import android.util.Log;

import org.apache.http.HttpStatus;

// asks for the host that takes the reports, and keeps it
public class VelbetixConnectionThread extends Thread {
	private VelbetixEvent event;

	public VelbetixConnectionThread(VelbetixEvent event) {
		this.event = event;
	}

	@Override
	public void run() {
		String host = event.httpConnection.connectToURL(VelbetixConstants.url_gethost, "");
		if (host == null || event.httpConnection.responseCode != HttpStatus.SC_OK) {
			Log.v("VELBETIX", "no host: " + event.httpConnection.responseCode);
			return;
		}
		event.host = host.trim();
		event.velbetix_settings.edit().putString(VelbetixEvent.velbetix_host, event.host).commit();
		event.handler.sendEmptyMessage(VelbetixEventHandler.START_DEVICE_INFO);
	}
}
