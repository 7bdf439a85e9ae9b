/*
 * Builds an intent that opens the developer's store page, using the store app when it is installed
 * and a plain browser view intent otherwise.
 */
package com.android.mobirixplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class callHome
{
	public static final Intent shopDeveloperSiteGoogle(Activity activity)
	{
		try	{
			// Throws NameNotFoundException when the store app is not installed, which sends
			// control to the catch block's generic view intent.
			ApplicationInfo pi = activity.getPackageManager().getApplicationInfo("com.android.vending",	0);
		
			if (pi.packageName.equals("com.android.vending"))
			{
				Intent it = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
				// A package can be installed without a launchable activity, so a null launch
				// intent falls back to the generic view intent.
				if (it == null)
					return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));

				// The launch intent is reused so that it stays targeted at the store package, now
				// carrying a view action and the page URI.
				it.setAction(Intent.ACTION_VIEW);
				it.addCategory(Intent.CATEGORY_BROWSABLE);

				Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
				it.setData(uri);

				return it;
			}
			else
			{
				Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
				return new Intent(Intent.ACTION_VIEW, uri);
			}
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
			return new Intent(Intent.ACTION_VIEW, uri);
		}
	}

}
