// Stand-in for the 360 Mediav ads SDK (not served by any registry here): a banner.
package com.mediav.ads.sdk.interfaces;

import android.app.Activity;

public interface IMvBannerAd
{
	void setAdEventListener(IMvAdEventListener listener);
	void showAds(Activity activity);
	void closeAds();
}
