/*
 * Handler on the main looper that turns each chain message into the start of the next thread:
 * START_CONNECTION, START_DEVICE_INFO, then START_EVENT; any other code is ignored. Its work runs
 * only when the main looper is processed.
 */
package com.velbetix.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// moves the chain on, on the main thread: connection, then device info, then the event
public class VelbetixEventHandler extends Handler {
	public static final int START_CONNECTION = 0;
	public static final int START_DEVICE_INFO = 1;
	public static final int START_EVENT = 2;

	private VelbetixEvent event;

	public VelbetixEventHandler(VelbetixEvent event) {
		super(Looper.getMainLooper());
		this.event = event;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case START_CONNECTION:
			VelbetixEvent.startConnectionThread(event);
			break;
		case START_DEVICE_INFO:
			VelbetixEvent.startDeviceInfoThread(event);
			break;
		case START_EVENT:
			VelbetixEvent.startEventThread(event);
			break;
		}
	}
}
