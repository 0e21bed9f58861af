// Stand-in for Google Mobile Ads (not served from a registry): only what AppStartActivity calls.
package com.google.android.gms.ads;

/** Receives ad events; the stand-in reports only the closing of an interstitial. */
public abstract class AdListener {

	public void onAdClosed() {
	}
}
