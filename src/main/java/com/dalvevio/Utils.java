/*
 * Static helpers for DalveVio: SHA-1 hex hashing for mission file names, a device ID taken from
 * telephony with a Wi-Fi fallback, a check of four required permissions, a package lookup, and
 * error logging gated by a flag.
 */
package com.dalvevio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	static public String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 uses one byte per character, so text.length() equals the encoded byte count.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first; for example, 0x3A becomes
     * "3a".
     */
    static private String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        for (byte b:data)
        {
            // A negative byte is sign-extended before >>>, so the & 0x0F keeps just the high
            // nibble; b = -1 (0xFF) gives 15, which prints as 'f'.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice, with two_halfs at 0 and then 1; the second pass prints the low
            // nibble that was set at the end of the first.
            do {
                buf.append(  (0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10))
                );
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
	
	/**
	 * Returns false only when the package manager throws NameNotFoundException, meaning the
	 * package is not installed.
	 */
	static public Boolean doesPackageExist(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the telephony device ID, or the Wi-Fi MAC address when that ID is absent or the text
     * "null"; Initialize rejects the device when the result is empty.
     */
    static public String getDeviceID(Context ctx)
    {
    	TelephonyManager telephonyManager = ((TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
	    String IMEI = telephonyManager.getDeviceId();
		
	    // Fall back to the Wi-Fi MAC address when no IMEI is available
	    if(IMEI == null || IMEI.equals("") || IMEI.equals("null") || IMEI.equals("NULL"))
	    {
	    	// Stays empty when the Wi-Fi lookup throws, because the exception is swallowed.
	    	String MacAddress = "";
	    	
        	try{
        		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        		WifiInfo wInfo = wifiManager.getConnectionInfo();
        		MacAddress =  wInfo.getMacAddress();
        		
        	}catch(Exception e){
        		
        	}
        		
        	IMEI = MacAddress;
	    }
	    
	    return IMEI;
    }
    
    /**
     * Checks all four permissions and adds every missing one to a single message, which is logged
     * only when at least one is missing; returns true only when all four are granted.
     */
    static public Boolean checkPermission(Context context, Boolean show_DebugLog)
    {
    	StringBuilder sb = new StringBuilder();
    	Boolean pass = true;
    	
    	List<String> permissionList = new ArrayList<String>();
    	
    	//REQUIRED permissions
    	permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
    	permissionList.add("android.permission.READ_PHONE_STATE");
    	permissionList.add("android.permission.INTERNET");
    	permissionList.add("android.permission.ACCESS_WIFI_STATE");
    	
    	sb.append("ERROR -- Permission denied, you maybe missed:\n");
    	
    	for(int i=0;i<permissionList.size();i++)
    	{
    		// Grants count both for this app itself and for a calling process in an IPC.
    		int res = context.checkCallingOrSelfPermission(permissionList.get(i));
         	
    		if (res != PackageManager.PERMISSION_GRANTED)
        	{
    			pass = false;
    			sb.append(permissionList.get(i) + "\n");
        	}
    	}
    	if(!pass)
    	{
    		Utils.displayMessage(sb.toString(), show_DebugLog);
    	}
    	
    	return pass;
    }
	
    //Displays the log on Debug console
    static public void displayMessage(String Message, Boolean showDebugLog)
    {
    	// Messages go to the error log between dashed separator lines, and only when the flag is
    	// true.
    	if(showDebugLog)
    	{
    		Log.e("DalveVioConnect", "----------------------------------------");
    		Log.e("DalveVioConnect", Message);
    		Log.e("DalveVioConnect", "----------------------------------------");
    	}
    }
}
