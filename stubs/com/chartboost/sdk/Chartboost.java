// Stand-in for the Chartboost SDK (not served by any registry here). No ad network: a cache is
// reported cached from the main looper; a shown interstitial is displayed and closed, a shown
// rewarded video is displayed, completed with REWARD and closed, each through the delegate.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost
{
	public static final int REWARD = 10;

	private static ChartboostDelegate delegate = new ChartboostDelegate() {};
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();

	/**
	 * These lifecycle and start calls do nothing in this stub, whereas the real SDK sets up its
	 * session from them.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {}
	public static void setLoggingLevel(CBLogging.Level level) {}
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}

	/**
	 * This always gives false here; Chartboost gives true when the back press closed an ad on
	 * screen.
	 */
	public static boolean onBackPressed()
	{
		return false;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate)
	{
		delegate = chartboostDelegate;
	}

	public static boolean hasInterstitial(String location)
	{
		return interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return rewardedVideos.contains(location);
	}

	public static void cacheInterstitial(final String location)
	{
		if (delegate.shouldRequestInterstitial(location))
		{
			post(new Runnable() {
				public void run()
				{
					interstitials.add(location);
					delegate.didCacheInterstitial(location);
				}
			});
		}
	}

	public static void cacheRewardedVideo(final String location)
	{
		post(new Runnable() {
			public void run()
			{
				rewardedVideos.add(location);
				delegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static void showInterstitial(final String location)
	{
		if (interstitials.remove(location) && delegate.shouldDisplayInterstitial(location))
		{
			post(new Runnable() {
				public void run()
				{
					delegate.didDisplayInterstitial(location);
					delegate.didCloseInterstitial(location);
				}
			});
		}
	}

	public static void showRewardedVideo(final String location)
	{
		if (rewardedVideos.remove(location) && delegate.shouldDisplayRewardedVideo(location))
		{
			post(new Runnable() {
				public void run()
				{
					delegate.didDisplayRewardedVideo(location);
					delegate.didCompleteRewardedVideo(location, REWARD);
					delegate.didCloseRewardedVideo(location);
				}
			});
		}
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
