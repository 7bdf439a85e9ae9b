/*
 * Keeps one process-wide instance that holds the application context, the debug-log and
 * test-server flags, and the app's private SharedPreferences, and submits a mission only after
 * that instance has been set up. Initialize must be called first. It builds the instance, then
 * rejects the device when Utils.getDeviceID returns an empty string or when Utils.checkPermission
 * finds a missing permission. Connect.SubmitMissionComplete reads the same static state and loads
 * a member ID from a per-mission file on external storage. It refuses when that file is missing or
 * when preferences already mark the mission as connected; otherwise it starts a
 * DalveVio_SubmitRequest that reports back through the notifier.
 */
package com.dalvevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public final class DalveVio {

	/**
	 * Stays null until Initialize succeeds in building it; getDalveVioInstance and Connect treat
	 * null as not initialized.
	 */
	private static DalveVio freemycardinstance = null;
	private static Context context = null;
	/**
	 * Opened under the app's package name in private mode; Connect reads the per-mission connected
	 * flag from it.
	 */
	private static SharedPreferences preferences;
	private static Boolean showDebugLog = false;
	private static Boolean isTestServer = false;
	
	//Constructor
	private DalveVio(Context applicationContext)
	{
		// The one-argument form defaults to debug logging off and the test server on.
		this(applicationContext, false, true);
	}
	
	private DalveVio(Context applicationContext, Boolean show_DebugLog, Boolean is_TestServer)
	{
		context = applicationContext;
		showDebugLog = show_DebugLog;
		isTestServer = is_TestServer;
		preferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns true only when construction succeeds, the device ID is non-empty and every required
	 * permission is granted. The instance is stored before those checks, so it stays set even when
	 * they fail.
	 */
	public static boolean Initialize(Context context, Boolean show_DebugLog, Boolean is_TestServer) {
		
		try
		{
		    freemycardinstance = new DalveVio(context, show_DebugLog, is_TestServer);
		} 
		catch (Exception e) 
		{
			Utils.displayMessage("Initialize - Initialize Failed: Exception: " + e.getMessage(), showDebugLog);
			return false;
		}

		if(Utils.getDeviceID(context).equals(""))
		{ 
			Utils.displayMessage("ERROR -- We don't support this device", showDebugLog);
			return false;
		}
		else
		{
			Boolean checkPermission = Utils.checkPermission(context,showDebugLog);
			if(checkPermission == true)
			{
				Utils.displayMessage("Initialize - Successfully Initialized!", showDebugLog);
				return true;
			} else {
				return false;
			}
			
		}

	}
	
	/**
	 * Logs with debug output forced on so a missing Initialize call is always reported, and
	 * returns null in that case.
	 */
	public static DalveVio getDalveVioInstance() {
	   	if (freemycardinstance == null) {
	   		Utils.displayMessage("ERROR -- call Initialize() first", true);
	    }
	    return freemycardinstance;
	}
	
	public static class Connect
	{
		static public boolean SubmitMissionComplete(Context context, String MissionKey, String SecurityKey, DalveVioNotifier notifier)
		{	
			if(getDalveVioInstance() == null)
			{
				return false;
			} 
			
			// The key is "DalveVioConnected" plus the mission key; only the exact value "YES"
			// counts as connected, and a missing key reads as "NO".
			String Connected = preferences.getString("DalveVioConnected" + MissionKey, "NO");
			Boolean hasConnected = false;
			
			if(Connected.equals("YES"))
			{
				hasConnected = true;
			}
			
			String MemberID = "";
			
			
			// Mission files live in DalveVio/data at the external storage root, and the directory
			// is created when absent.
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DalveVio/data/");
			if(!dir.exists()) {
				dir.mkdirs();
			}
			
			String fileName = "";
			
			try {
				// Each mission key gets its own file: "mission", then the 40-character lowercase
				// SHA-1 hex of the key, then ".dat".
				fileName = "mission" + Utils.SHA1(MissionKey) + ".dat"; 	
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	     	
			
			Boolean verifyFile = false;
			
	     	File adFile = new File(dir, fileName);
	       	if(adFile.exists()) {	
	       		
	       		try
	       		{
	       			FileInputStream fileIn = new FileInputStream(adFile);
	       			BufferedReader myReader = new BufferedReader(new InputStreamReader(fileIn));
	       			String aDataRow = "";
	       			String aBuffer = "";
	       			// Lines are joined with no separator, so the member ID is the whole file with
	       			// line breaks removed; an empty file still counts as verified with an empty
	       			// ID.
	       			while ((aDataRow = myReader.readLine()) != null) {
	       				aBuffer += aDataRow;
	       			}
	       			myReader.close();
	       			MemberID = aBuffer;
	       			verifyFile = true;
	       		}
	       		catch (IOException e) {
	       			e.printStackTrace();
	       		}
	       		
	       	}
	     	
	     	// test.dat is created when absent; a failure is only logged and does not change the
	     	// result.
	     	File file = new File(dir, "test.dat");
	     	
	     	if(!file.exists()){
	     		try {
	     			file.createNewFile();
	     		} catch (Exception e) {
	     			Log.d("DalveVioConnect", e.toString());
	     		}
	     	}
			
	     	// A missing mission file is reported before the already-connected flag is checked.
	     	if(verifyFile == false) {
	     		Utils.displayMessage("ERROR -- VerifyFile does not exist on this device!", showDebugLog);
	     		return false;
	     	}
			else if(hasConnected == true)
			{
				Utils.displayMessage("ERROR -- DalveVio has already been connected", showDebugLog);
				return false;
			} 
			else 
			{
				// True means the request was started, not that it succeeded; the outcome arrives
				// later through the notifier.
				new DalveVio_SubmitRequest(DalveVio.context, notifier, isTestServer, showDebugLog, MissionKey, SecurityKey, MemberID).execute();
				return true;
			}
		}
	}
}
