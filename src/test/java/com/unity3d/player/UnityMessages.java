package com.unity3d.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

// What the plug-ins sent to Unity, read back from the stand-in's log, as "object method message".
public class UnityMessages {
	public static List<String> all() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void await(final String message) throws InterruptedException {
		until(() -> all().contains(message));
		assertTrue("Unity did not receive: " + message + " but " + all(), all().contains(message));
	}

	// runs what worker threads post to the main thread until the condition holds, for 10 s at most
	public static void until(BooleanSupplier condition) throws InterruptedException {
		boolean done = condition.getAsBoolean();
		for (int i = 0; i < 200 && !done; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			done = condition.getAsBoolean();
		}
		assertTrue("still waiting after 10 s", done);
	}

	// gives worker threads a moment, then runs what they posted
	public static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
