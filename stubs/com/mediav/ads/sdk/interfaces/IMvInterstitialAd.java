// Stand-in for the 360 Mediav ads SDK (not served by any registry here): a full-screen ad.
package com.mediav.ads.sdk.interfaces;

import android.app.Activity;

public interface IMvInterstitialAd
{
	void setAdEventListener(IMvAdEventListener listener);
	void showAds(Activity activity);
}
