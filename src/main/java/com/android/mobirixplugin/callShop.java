/*
 * Builds a VIEW intent for a Play Store search by publisher; "sampledev" gives
 * search?q=pub:sampledev.
 */
package com.android.mobirixplugin;

import android.content.Intent;
import android.net.Uri;

public class callShop
{
	public static final Intent shopSearchGoogle(String publisher)
	{
		Uri uri = Uri.parse("https://play.google.com/store/search?q=pub:" + publisher);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

}
