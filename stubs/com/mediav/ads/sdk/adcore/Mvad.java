// Stand-in for the 360 Mediav ads SDK (not served by any registry here). No ad network: a banner
// puts a text view with its ad id into its container; each ad reports that it got its ad from the
// main looper once its listener is set.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.mediav.ads.sdk.interfaces.IMvInterstitialAd;

public final class Mvad
{
	public static IMvBannerAd showBanner(ViewGroup container, Activity activity, String adId, boolean testMode)
	{
		TextView banner = new TextView(activity);
		banner.setText("360 banner: " + adId);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setTextColor(Color.WHITE);
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return new Ad();
	}

	public static IMvInterstitialAd showInterstitial(Activity activity, String adId, boolean testMode)
	{
		return new Ad();
	}

	private static final class Ad implements IMvBannerAd, IMvInterstitialAd
	{
		private IMvAdEventListener listener;

		public void setAdEventListener(IMvAdEventListener adListener)
		{
			listener = adListener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run()
				{
					listener.onAdviewGotAdSucceed();
				}
			});
		}

		public void showAds(Activity activity) {}

		public void closeAds()
		{
			listener.onAdviewClosed();
		}
	}
}
