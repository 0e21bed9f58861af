// Stand-in for Google Mobile Ads (not served from a registry): only what AppStartActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Ads set-up; the stand-in has nothing to set up. */
public class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
	}
}
