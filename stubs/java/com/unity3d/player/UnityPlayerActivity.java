// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: the activity Unity starts the game in.
// It only makes itself UnityPlayer.currentActivity, as Unity does, so the plug-ins can reach it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
