/*
 * Exposes two static entry points for Unity that open store pages through the current Unity
 * activity.
 */
package com.android.mobirixplugin;

import com.unity3d.player.UnityPlayer;

public class MobirixPlugin
{
	
	/**
	 * Builds the developer-page intent with callHome and starts it from the current Unity
	 * activity.
	 */
	public static void CallHome()
	{
		UnityPlayer.currentActivity.startActivity(callHome.shopDeveloperSiteGoogle(UnityPlayer.currentActivity));
	}

	public static void CallShop()
	{
		UnityPlayer.currentActivity.startActivity(callShop.shopSearchGoogle("sampledev"));
	}
}
