// Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine is not part of this project):
// it holds the activity that Unity runs in and logs each message a plug-in sends to Unity
// as "object method message" under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + " " + method + " " + message);
	}
}
