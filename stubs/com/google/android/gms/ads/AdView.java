// Stand-in for Google Mobile Ads (not served from a registry): only what AppStartActivity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner: a plain, empty view that never shows an ad. */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no ad to show, the banner takes no room from the views above it.
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}
