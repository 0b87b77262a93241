// Stand-in for the ad service's banner view: an ad service is not rebuilt here. It is an empty
// view that shows no ad and asks no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Both setters ignore their argument, unlike the library's view, whose loadAd fails if size or
	 * unit ID was never set.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}
