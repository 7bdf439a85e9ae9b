/*
 * Gathers device identifiers, location, screen size and the advertising ID for a campaign, and
 * starts HTTP worker threads that use this instance. The constructor runs
 * VelbetixUtility.velbetixCheckDevice, and all setup happens only when that check passes. The
 * static start methods each replace httpConnection and thread on the given event before starting a
 * new worker, so thread always refers to the last one started. Worker threads and the handler
 * receive this instance and read its fields.
 */
package com.velbetix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;

public class VelbetixEvent {
	/**
	 * When the device check fails, context, the preferences and every identifier stay null, and
	 * cpc, cpi and cpm keep their "0" defaults.
	 */
	private boolean enabled = false;
	
	String deviceId;
	String host;
	String cpc = "0";
	String imei;
	String macAddress;
	String uuid;
	String deviceBrand;
	String ipAddress;
	int screenWidth = 0;
	int screenHeight = 0;
	String advertisingId; 
	String campaignId;
	String cpi = "0";
	String cpm = "0";
	
	Location location;
	
	/**
	 * Opened in private mode under the velbetix_data file name, with the key constants below.
	 */
	public SharedPreferences velbetix_settings;

	
	public final static String velbetix_data = "VELBETIX_DATA";

	public final static String velbetix_cpc = "VELBETIX_CPC";
	public final static String velbetix_cpi = "VELBETIX_CPI";
	public final static String velbetix_cpm = "VELBETIX_CPM";
	public final static String velbetix_host = "VELBETIX_HOST";
	public final static String velbetix_deviceid = "VELBETIX_DEVICEID";
	public final static String velbetix_googleadid = "VELBETIX_GOOGLEADID";
	public final static String velbetix_imei = "VELBETIX_IMEI";
	public final static String velbetix_mac = "VELBETIX_MAC";
	public final static String velbetix_uuid = "VELBETIX_UUID";

	public final static String velbetix_lat = "VELBETIX_LAT";
	public final static String velbetix_lng = "VELBETIX_LNG";
	
	VelbetixHttpConnet httpConnection;
	
	Context context;
	/**
	 * The handler and runnable fields are initialized before this body runs, so the thread started
	 * below always has its runnable.
	 */
	public VelbetixEvent(Context context, String campaignId, String cpi, String cpm){
		
		enabled = VelbetixUtility.velbetixCheckDevice(context);
		
		if(enabled) {
			
			httpConnection = new VelbetixHttpConnet();
			
			this.context = context;
			this.campaignId = campaignId;
			this.cpi = cpi;
			this.cpm = cpm;
			velbetix_settings = this.context.getSharedPreferences(velbetix_data, Context.MODE_PRIVATE);
			
			// get google advertising id thread
			new Thread(runnable).start();
			
			// get deviceId
			deviceId = VelbetixUtility.getDID(this.context);
			// These lookups run on the calling thread while the advertising-ID thread may still be
			// working.
			uuid = VelbetixUtility.getUUID(this.context);
			imei = VelbetixUtility.getIMEI(this.context);
			macAddress = VelbetixUtility.getMacAddress(this.context);
			
			VelbetixUtility.getPhoneTime();
			
			location = VelbetixUtility.getLocation(this.context);
		}
	}
	
	/**
	 * The advertising-ID call blocks and throws IllegalStateException on the main thread, so this
	 * is meant for the background runnable.
	 */
	public void getIdThread() {
		AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} catch (GooglePlayServicesNotAvailableException e) {
		}
	
		// advertisingId stays null when any of the caught exceptions occurred.
		if (adInfo != null) {
			advertisingId = adInfo.getId();
			final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
		}
	}
	
	// starts the connection thread when the network is available
	static void startConnectionThread(VelbetixEvent event) {
		// With no internet connection, no thread is started and the previous httpConnection and
		// thread are left as they were.
		if (VelbetixHttpConnet.checkInternetConnection(event.context)) {
			event.httpConnection = new VelbetixHttpConnet();
			event.thread = new VelbetixConnectionThread(event);
			event.thread.start();
		}
	}
	
	// reads screen size and device info, then starts the device info thread
	static void startDeviceInfoThread(VelbetixEvent event) {
		if (VelbetixHttpConnet.checkInternetConnection(event.context)) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) event.context.getSystemService(Context.WINDOW_SERVICE);
			// The labeled block tries three sources in order: real metrics on API 17 and later,
			// the hidden getRawWidth and getRawHeight methods through reflection on API 14 to 16,
			// and plain getWidth and getHeight otherwise. A successful reflective read breaks out
			// of the block and skips the fallback. A failed read falls through to the fallback.
			screenSize: {
				if (Build.VERSION.SDK_INT >= 17) {
					windowManager.getDefaultDisplay().getRealMetrics(metrics);
					event.screenWidth = metrics.widthPixels;
					event.screenHeight = metrics.heightPixels;
				} else {
					if (Build.VERSION.SDK_INT >= 14) {
						try {
							Method getRawHeight = Display.class.getMethod("getRawHeight");
							event.screenWidth = (Integer) Display.class.getMethod("getRawWidth")
									.invoke(windowManager.getDefaultDisplay());
							event.screenHeight = (Integer) getRawHeight.invoke(windowManager.getDefaultDisplay());
							break screenSize;
						} catch (Exception e) {
						}
					}
					event.screenWidth = windowManager.getDefaultDisplay().getWidth();
					event.screenHeight = windowManager.getDefaultDisplay().getHeight();
				}
			}
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			TelephonyManager telephonyManager = (TelephonyManager) event.context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.getDeviceId();
			telephonyManager.getSubscriberId();
			telephonyManager.isNetworkRoaming();
			telephonyManager.getNetworkCountryIso();
			telephonyManager.getNetworkOperator();
			telephonyManager.getNetworkOperatorName();
			telephonyManager.getNetworkType();
			((ConnectivityManager) event.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			event.httpConnection = new VelbetixHttpConnet();
			event.thread = new VelbetixDeviceInfoThread(event, manufacturer, model);
			event.thread.start();
		}
	}
	
	// starts the event thread without checking the network
	static void startEventThread(VelbetixEvent event) {
		event.httpConnection = new VelbetixHttpConnet();
		event.thread = new VelbetixEventThread(event);
		event.thread.start();
	}
	
	static String getDeviceBrand(VelbetixEvent event) {
		return null;
	}
	
	static String getIpAddress(VelbetixEvent event) {
		return null;
	}
	
	/*******************************************************
	 * handler, thread, handler event
	 *******************************************************/
	Thread thread = null;
	Handler handler = new VelbetixEventHandler(this);
	private Runnable runnable = new VelbetixEventIdRunnable(VelbetixEvent.this);
}
