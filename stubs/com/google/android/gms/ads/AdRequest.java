// Stand-in for Google Mobile Ads (not served from a registry): only what AppStartActivity calls.
package com.google.android.gms.ads;

/** A request for an ad; the stand-in carries nothing and loads no ad. */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
