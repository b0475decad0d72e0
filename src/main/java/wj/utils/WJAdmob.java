/*
 * Places a Google Mobile Ads banner in the activity interface's layout at absolute pixel
 * coordinates, and manages one interstitial ad, all through static state. showAds(param) parses a
 * comma-separated spec into a rectangle, creates the single AdView on first use, and calls
 * showAds(activity). That call attaches the view only once an ad has loaded; if the load finishes
 * later, the banner listener calls showAds again because adIsShowing records that display was
 * requested. hideAds detaches the view, and removeAds also destroys it so the next showAds(param)
 * builds a new one. prepareInterstitialAd must run before showInterstitialAd, which requests a
 * fresh ad after each show or miss.
 */
package wj.utils;

import android.graphics.Point;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public abstract class WJAdmob
{
	/**
	 * These are sentinels inside the param string. Left and top share -1, and center and bottom
	 * share -2, so the meaning depends on whether the value is used for x or y.
	 */
	private static final int ADPOS_X_LEFT = -1;
	private static final int ADPOS_Y_TOP = -1;
	private static final int ADWH_FULLSCREEN = -1;
	private static final int ADPOS_X_CENTER = -2;
	private static final int ADPOS_Y_BOTTOM = -2;
	private static final int ADWH_AUTO = 0;

	/**
	 * adIsShowing records that display was requested, and adIsLoaded is set by the banner
	 * listener. The two together decide whether the view is attached now or later.
	 */
	public static boolean adIsShowing = false;
	public static boolean adIsLoaded = false;
	private static AdView adView = null;
	private static InterstitialAd interstitial = null;
	/**
	 * Saved by showAds(param) so the listener can attach the banner once loading completes.
	 */
	private static WJUtilsInterface activityIf = null;

	/*
	 * interstitialAd listener
	 */
	private static AdListener interstitialAdListener = new AdListener() {
		@Override
		public void onAdLoaded()
		{
			WJLog.LOGD("interstitialAd loaded.");
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			WJLog.LOGD("interstitialAd failed errorcode:" + errorCode);
		}

		@Override
		public void onAdOpened()
		{
			WJLog.LOGD("interstitialAd adOpened.");
		}

		@Override
		public void onAdClosed()
		{
			WJLog.LOGD("interstitialAd adClosed.");
		}

		@Override
		public void onAdLeftApplication()
		{
			WJLog.LOGD("interstitialAd adLeftApplication.");
		}
	};

	/*
	 * Ads listener
	 */
	private static AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded()
		{
			// Only the first load after a request to show attaches the view; later loads just keep
			// the flag set.
			if ((!adIsLoaded) && adIsShowing)
			{
				adIsLoaded = true;
				showAds(activityIf);
			}
			adIsLoaded = true;
			WJLog.LOGD("ad loaded.");
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Clearing the flag makes the next showAds wait for a new load rather than attaching
			// an empty view.
			adIsLoaded = false;
			WJLog.LOGD("ad failed errorcode:" + errorCode);
		}

		@Override
		public void onAdOpened() {
			WJLog.LOGD("ad adOpened.");
		}

		@Override
		public void onAdClosed() {
			WJLog.LOGD("ad adClosed.");
		}

		@Override
		public void onAdLeftApplication() {
			WJLog.LOGD("ad adLeftApplication.");
		}
	};

	/**
	 * prepare interstitialAd(call before admob show)
	 *
	 * @param activityInterface
	 * @param param : AdUnitID
	 */
	public static void prepareInterstitialAd(WJUtilsInterface activityInterface, String param)
	{
		// Created only once: later calls do nothing, even with a different unit ID, and a null or
		// empty ID is ignored.
		if ((interstitial == null) && (param != null) && (param.length() != 0))
		{
			WJLog.LOGD("prepare interstitialAd.");

			// prepare interstitialAd
			interstitial = new InterstitialAd(activityInterface.getActivity());
			interstitial.setAdUnitId(param);
			interstitial.setAdListener(interstitialAdListener);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * show interstitialAd
	 * 
	 * @return true if the ad was loaded and shown
	 */
	public static boolean showInterstitialAd()
	{
		boolean result = false;
		
		// show interstitialAd
		if (interstitial != null)
		{
			// If the ad isn't ready, a new load is requested and false is returned; if it is
			// shown, the next one is requested straight away.
			if (!interstitial.isLoaded())
			{
				WJLog.LOGD("interstitialAd is not ready. request again.");
				
				interstitial.loadAd(new AdRequest.Builder().build());
			}
			else
			{
				WJLog.LOGD("show interstitialAd and request again.");
				
				interstitial.show();
				interstitial.loadAd(new AdRequest.Builder().build());
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * show ad of banner
	 * 
	 * @param activityInterface
	 * @param param
	 *            : format "ADSIZE,X,Y,W,H,AdUnitID,OffsetX,OffsetY"
	 *            ADSIZE:'1':BANNER,'2':MEDIUM_RECTANGLE,'3':FULL_BANNER,'4':LEADERBOARD,'5':AUTO
	 *            X:-1:left,-2:center  Y:-1:top,-2:bottom  W,H:0:auto,-1:fullscreen
	 */
	public static void showAds(WJUtilsInterface activityInterface, String param)
	{
		activityIf = activityInterface;

		// parse params
		String[] values = param.split(",");

		String sizeType = values[0];	// "ADSIZE"
		AdSize adsize = parseAdSizeString(activityInterface, sizeType);

		int x = Integer.parseInt(values[1]);
		int y = Integer.parseInt(values[2]);
		int w = Integer.parseInt(values[3]);
		int h = Integer.parseInt(values[4]);
		Point size = WJUtils.getScreenSize();

		// Auto width and height come from the ad size in dp converted to pixels; fullscreen uses
		// the screen size.
		if (w == ADWH_AUTO)
		{
			w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
		}
		else if (w == ADWH_FULLSCREEN)
		{
			w = size.x;
		}

		if (h == ADWH_AUTO)
		{
			h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
		}
		else if (h == ADWH_FULLSCREEN)
		{
			h = size.y;
		}

		if (x == ADPOS_X_CENTER)
		{
			// For example, with a 1080-pixel screen and a 728-pixel ad, x=(1080-728)/2=176.
			x = (size.x - w) / 2;
		}
		else if (x == ADPOS_X_LEFT)
		{
			x = 0;
		}

		if (y == ADPOS_Y_TOP)
		{
			y = 0;
		}
		else if (y == ADPOS_Y_BOTTOM)
		{
			// For example, with a 1920-pixel screen and a 150-pixel ad, y=1770.
			y = size.y - h;
		}

		String adsId = values[5];
		// The offsets are added after anchoring, so they shift explicit positions as well as the
		// sentinel ones.
		x += Integer.parseInt(values[6]);
		y += Integer.parseInt(values[7]);

		// The view is built once, so the unit ID and size from the first call stick; later calls
		// only move it.
		if (adView == null)
		{
			WJLog.LOGD("createAds view");

			// view not yet created. so create it.
			adView = new AdView(activityInterface.getActivity());
			adView.setAdUnitId(adsId);
			adView.setAdSize(adsize);
			adView.setAdListener(adListener);
			adView.loadAd(new AdRequest.Builder().build());
		}

		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
		adView.setLayoutParams(layoutParams);
		showAds(activityInterface);
	}

	/**
	 * parse ad size value
	 * 
	 * @param activityInterface
	 * @param sizeType
	 * @return ad size
	 */
	private static AdSize parseAdSizeString(WJUtilsInterface activityInterface, String sizeType)
	{
		// Any unrecognised sizeType falls back to BANNER.
		AdSize adsize = AdSize.BANNER;
		
		if ("1".equals(sizeType))
		{
			adsize = AdSize.BANNER;
		}
		else if ("2".equals(sizeType))
		{
			adsize = AdSize.MEDIUM_RECTANGLE;
		}
		else if ("3".equals(sizeType))
		{
			adsize = AdSize.FULL_BANNER;
		}
		else if ("4".equals(sizeType))
		{
			adsize = AdSize.LEADERBOARD;
		}
		else if ("5".equals(sizeType))
		{
			int sw = WJUtils.getScreenSize().x;

			AdSize[] allAdSize =
			{ AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.BANNER };
			
			// The sizes are tried from largest to smallest, and the first whose pixel width fits
			// the screen is chosen. If none fits, the loop leaves BANNER, the last one assigned.
			for (int i = 0; i < allAdSize.length; i++)
			{
				adsize = allAdSize[i];
				int w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
				
				if (w <= sw)
				{
					return adsize;
				}
			}
		}

		return adsize;
	}

	/**
	 * show ads
	 * 
	 * @param activityInterface
	 */
	public static void showAds(WJUtilsInterface activityInterface)
	{
		if (adView != null)
		{
			if (adIsLoaded)
			{
				WJLog.LOGD("showAds");

				// add view
				if (adView.getParent() == null)
				{
					activityInterface.getLayout().addView(adView);
				}
				adView.setVisibility(AdView.VISIBLE);
			}
			else
			{
				// wait to load ad
				WJLog.LOGD("showAds wait");
			}
			// Set even when the ad isn't loaded, so the banner listener can attach it once the
			// load finishes.
			adIsShowing = true;
		}
	}

	/**
	 * hide ads
	 * 
	 * @param activityInterface
	 */
	public static void hideAds(WJUtilsInterface activityInterface, boolean isOnPause)
	{
		if (adView != null)
		{
			if (isOnPause)
			{
				WJLog.LOGD("hideAds onPause");
			}
			else
			{
				WJLog.LOGD("hideAds");
			}
			adView.setVisibility(AdView.INVISIBLE);
			// Detaching means the next showAds attaches the view again.
			activityInterface.getLayout().removeView(adView);
			adIsShowing = false;
		}
	}

	/**
	 * remove ads
	 * 
	 * @param activityInterface
	 */
	public static void removeAds(WJUtilsInterface activityInterface)
	{
		if (adView != null)
		{
			hideAds(activityInterface, false);
			// Destroyed and nulled, so the next showAds(param) creates a fresh view with new
			// parameters.
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * get adsize
	 * 
	 * @param activityInterface
	 * @param sizeType:ADSIZE
	 *            ("1":BANNER,"2":MEDIUM_RECTANGLE,"3":FULL_BANNER,"4":LEADERBOARD,"5":AUTO)
	 * @return "{adsWidth,adsHeight}"
	 */
	public static String getAdsSize(WJUtilsInterface activityInterface, String sizeType)
	{
		AdSize adsize = parseAdSizeString(activityInterface, sizeType);

		int w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
		int h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
		// The result is in pixels; for example, if dip2px maps BANNER's 320 and 50 to 640 and 100,
		// the result is "{640,100}".
		String result = "{" + w + "," + h + "}";

		return result;
	}
}
