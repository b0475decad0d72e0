/*
 * Wraps the Chartboost SDK in static calls that start a session, cache and show interstitials and
 * rewarded videos, and forward activity lifecycle events. start must succeed first: it reads the
 * app id and signature from manifest meta-data and sets isInited, which guards most other calls.
 * When Chartboost has no interstitial ready or was never started, showInterstitial falls back to
 * WJAdmob. Rewarded-video caching only runs once the video flag is set, and the delegate recaches
 * videos after a close or a load failure.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;

public abstract class WJChartBoost {
	
	/**
	 * Minimum milliseconds between the last interstitial click recorded by the delegate and a new
	 * show.
	 */
	private static final long CHARTBOOST_INTERVAL_TIME = 000;
	private static boolean isInited = false;
	public static boolean isRewardVideoStarted = false;
	public static boolean isRewardVideoCached()
	{
		return Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT);
	}
	private static ChartboostDelegate chartBoostDelegate = new WJChartBoostDelegate();
	
	static long chartboostClickedLastTime = 0;
	
	public static void start(Activity activity) {
		if (!isInited) {
			ApplicationInfo ai = null;
			try {
				ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			String appId = null;
			String appSignature = null;
			if (ai != null && ai.metaData != null) {
				appId = ai.metaData.getString("CHART_BOOST_APPID");
				appSignature = ai.metaData.getString("CHART_BOOST_SIGNATURE");
			}
			
			// With either value missing or empty, an alert is shown and isInited stays false, so a
			// later start call reads the meta-data again.
			if (appId == null || appId.equals("") || appSignature == null || appSignature.equals("")) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle("Please put chartboost settings in meta-data.");
				b.setPositiveButton("OK", null);
				b.create().show();
			}
			else {
				
				WJLog.LOGD("chartBoost startSession.");
				Chartboost.startWithAppId(activity, appId, appSignature);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				Chartboost.setDelegate(chartBoostDelegate);
				Chartboost.onCreate(activity);
				isInited = true;
			}
		}		
		
	}

	/**
	 * Only sets the flag that lets cacheRewardVideo and onStart cache videos; nothing is shown.
	 */
	public static void startVideo() {
		if (isInited) {
			isRewardVideoStarted = true;
			WJLog.LOGD("chartBoost start video.");			
		}		
	}

	public static void cacheInterstitial() {
		if (isInited) {
			WJLog.LOGD("chartBoost cacheInterstitial.");
			Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
		}
	}

	public static void cacheRewardVideo() {
		// Requests a new video only when none is cached at the default location.
		if (isRewardVideoStarted && !Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT)) {
			WJLog.LOGD("chartBoost cache Reward video.");
			Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
		}
	}
	
	public static void showRewardVideo() {
		// When nothing is cached, this call shows nothing and only asks for a cache, so the caller
		// must try again later.
		if (!isRewardVideoCached())
		{
			WJLog.LOGD("chartBoost reward video is not ready. cache again.");
			cacheRewardVideo();
		}
		else {
			WJLog.LOGD("chartBoost show reward video.");
			Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
		}
	}
	
	public static void showInterstitial() {
		long clickTime = System.currentTimeMillis();
		if ((clickTime - chartboostClickedLastTime) < CHARTBOOST_INTERVAL_TIME) {
			WJLog.LOGD("chartBoost less than 0");
			return;
		}
		
		boolean chartboostReady = false;
		if (isInited) {
			if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
				chartboostReady = true;
				WJLog.LOGD("chartBoost showInterstitial.");
				Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
				// Caching right after showing prepares an interstitial for the next call.
				cacheInterstitial();
			}
			else {
				chartboostReady = false;
				WJLog.LOGD("chartBoost is not ready.");
				cacheInterstitial();
			}
		}
		
		// fall back to AdMob when Chartboost has nothing to show
		if (!chartboostReady) {
			WJAdmob.showInterstitialAd();
			return;
		}
		
		
	}
	
	/**
	 * Returns false when the SDK was never started, leaving back handling to the caller.
	 */
	public static boolean onBackPressed() {
        if (!isInited) {
            return false;
        } else {
            return Chartboost.onBackPressed();
        }
    }
	
	/**
	 * Refreshes the interstitial cache on every start, plus the video cache once videos are
	 * enabled.
	 */
	public static void onStart(Activity activity) {
		if (isInited) {
			Chartboost.onStart(activity);
			cacheInterstitial();
			if (isRewardVideoStarted)
				cacheRewardVideo();
		}
	}

	public static void onStop(Activity activity) {
		if (isInited) Chartboost.onStop(activity);
	}
	
	public static void onPause(Activity activity) {
		if (isInited) Chartboost.onPause(activity);
	}
	
	public static void onResume(Activity activity) {
		if (isInited) Chartboost.onResume(activity);
	}
	
	
}
