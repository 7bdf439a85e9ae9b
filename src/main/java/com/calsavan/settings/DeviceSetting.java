/*
 * Changes screen brightness in two places: the system-wide SCREEN_BRIGHTNESS setting and the
 * launcher activity window's screenBrightness attribute. Each setter first saves the current value
 * into a static field, and the Recovery methods write the saved value back through the same
 * setters. System writes go through Settings.System.
 */
package com.calsavan.settings;

import android.provider.Settings;
import android.view.WindowManager;

import com.calsavan.utils.NativeUtility;

public class DeviceSetting  {
	
	/**
	 * Each holds the value that was in place before the last call to its setter.
	 */
	static int saveWindowBright;
	static float saveAppBright;
	
	static void SetGameWindowLight(int windowBright, float appBright) {
	    // Switches to automatic brightness mode before writing the manual values.
	    SetAutoBright(true);
	    SetWindowBright(windowBright);
	    SetAppBright(appBright);
	}
	
	static void SetWindowBright(int bright) {
	    // Because the save happens first, a recovery also stores the value it replaces, so a
	    // second recovery call restores that value instead.
	    SaveWindowBright();
	    Settings.System.putInt(NativeUtility.GetApplicationContex().getContentResolver(),
	    		Settings.System.SCREEN_BRIGHTNESS, bright);
	}
	static void SetAppBright(float bright) {
	    SaveAppBright();

	    // The attributes are changed and then passed back with setAttributes, because only that
	    // call applies them to the window.
	    WindowManager.LayoutParams myLayoutParameter = NativeUtility.GetLauncherActivity().getWindow().getAttributes();
	    myLayoutParameter.screenBrightness = bright;

	    NativeUtility.GetLauncherActivity().getWindow().setAttributes(myLayoutParameter);
	}

	static void SaveWindowBright() {
	    try {
	    	saveWindowBright = Settings.System.getInt(NativeUtility.GetApplicationContex().getContentResolver(),
	    			Settings.System.SCREEN_BRIGHTNESS);
	    } catch (Settings.SettingNotFoundException e) {
	        // When the setting is missing, the previous saved value is kept.
	        e.printStackTrace();
	    }
	}
	static void SaveAppBright() {
		WindowManager.LayoutParams myLayoutParameter = NativeUtility.GetLauncherActivity().getWindow().getAttributes();
		saveAppBright = myLayoutParameter.screenBrightness;
	}

	static void RecoveryWindowBright() {
	    SetWindowBright(saveWindowBright);
	}
	static void RecoveryAppBright() {
	    SetAppBright(saveAppBright);
	}
	
	static void SetAutoBright(boolean auto) {
		int mode = (auto)? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;


   	 try {
   		int b;
        b = Settings.System.getInt(NativeUtility.GetApplicationContex().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE);
   		 // Writes only when the mode differs, so repeated calls with the same flag do not touch
   		 // the system setting.
   		 if(b != mode) {
   			Settings.System.putInt(NativeUtility.GetApplicationContex().getContentResolver(),
                       Settings.System.SCREEN_BRIGHTNESS_MODE,
   	        mode);
   		 }
   	    } catch (Settings.SettingNotFoundException e) {
   	        e.printStackTrace();
   	    }

   	}
}
