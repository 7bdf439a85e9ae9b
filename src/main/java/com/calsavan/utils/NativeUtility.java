/*
 * Hands Java code Unity's current activity, or that activity's application context, both read from
 * UnityPlayer.currentActivity when called.
 */
package com.calsavan.utils;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class NativeUtility {

	public static Context GetApplicationContex() {
		return UnityPlayer.currentActivity.getApplicationContext();
	}

	public static Activity GetLauncherActivity() {
		return UnityPlayer.currentActivity;
	}
}
