// Stand-in for Google Mobile Ads (not served from a registry): only what AppStartActivity calls.
package com.google.android.gms.ads;

/** A banner size. */
public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
