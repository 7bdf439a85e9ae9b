/*
 * Lets Unity drive the SDK. Unity_Connect_To_DalveVio initializes with the current activity's
 * application context, submits the mission, and forwards the notifier callbacks to a named Unity
 * object through UnitySendMessage.
 */
package com.dalvevio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

final public class DalveVio_Unity {
	
	//Logs a message so Unity can check that the plugin is reachable
	public static void testConnection() {
		Log.d("DalveVioConnect", "Connect to sdk");
	}

	public static void Unity_Connect_To_DalveVio(String MissionKey, String SecurityKey, String show_DebugLog, final String handler) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		
		boolean send_show_DebugLog = true;
		// The test server is used exactly when the app is built debuggable.
		boolean send_isTestServer  = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		// Only the exact string "true" turns logging on; any other value turns it off.
		if (show_DebugLog.equals("true"))
			send_show_DebugLog = true;
		else
			send_show_DebugLog = false;
		
		// The result is not checked; SubmitMissionComplete only tests that an instance exists.
		DalveVio.Initialize(context, send_show_DebugLog, send_isTestServer);

		
		DalveVio.Connect.SubmitMissionComplete(context, MissionKey, SecurityKey, new DalveVioNotifier() {
			public void connectSuccess(){ 
				// handler names the Unity object, which needs ConnectSuccess and ConnectFailure
				// methods to receive these messages.
				UnityPlayer.UnitySendMessage(handler, "ConnectSuccess", "Success");
			}
	        public void connectFailure(){ 
	        	UnityPlayer.UnitySendMessage(handler, "ConnectFailure", "Failure");
	        }
		});
	}

}
