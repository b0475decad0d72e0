package wj.utils;

import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class WJChartBoostDelegate extends ChartboostDelegate {
	private final static String TAG = "WJUtils_J";
	private Handler handler = new Handler(); 
    /**
     * Interstitial Delegate Methods
     */

    /**
     * Called before requesting an interstitial via the Chartboost API server.
     *
     * @param location The name of the location.
     * @return always true, the request is made right away.
     */
    @Override
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    /**
     * Called before an interstitial will be displayed on the screen.
     *
     * @param location The name of the location.
     * @return always true, the interstitial is displayed right away.
     */
    @Override
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    /**
     * Called after an interstitial has been displayed on the screen.
     *
     * @param location The name of the location.
     */
    @Override
    public void didDisplayInterstitial(String location) {
    }

    /**
     * Called after an interstitial has been loaded and cached locally.
     *
     * @param location The name of the location.
     */
    @Override
    public void didCacheInterstitial(String location) {
    	Log.d(TAG, "chartboost DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
    }

    /**
     * Called after an interstitial has failed to load.
     *
     * @param location The name of the location.
     * @param error The reason for the error.
     */
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    	Log.d(TAG, "chartboost DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
    }

    /**
     * Called after an interstitial has been dismissed.
     *
     * @param location The name of the location.
     */
    @Override
    public void didDismissInterstitial(String location) {
    }

    /**
     * Called after an interstitial has been closed.
     *
     * @param location The name of the location.
     */
    @Override
    public void didCloseInterstitial(String location) {
    }

    /**
     * Called after an interstitial has been clicked; remembers the click time.
     *
     * @param location The name of the location.
     */
    @Override
    public void didClickInterstitial(String location) {   	
    	WJChartBoost.chartboostClickedLastTime = System.currentTimeMillis();
    }

    /**
     * More Apps Delegate Methods
     */

    /**
     * Called before requesting the More Apps page via the Chartboost API server.
     *
     * @param location The name of the location.
     * @return always true, the request is made right away.
     */
    @Override
    public boolean shouldRequestMoreApps(String location) {
        return true;
    }

    /**
     * Called before the More Apps page will be displayed on the screen.
     *
     * @param location The name of the location.
     * @return always true, the page is displayed right away.
     */
    @Override
    public boolean shouldDisplayMoreApps(String location) {
        return true;
    }

    /**
     * Called after the More Apps page has been displayed on the screen.
     *
     * @param location The name of the location.
     */
    @Override
    public void didDisplayMoreApps(String location) {
    }

    /**
     * Called after the More Apps page has been loaded and cached locally.
     *
     * @param location The name of the location.
     */
    @Override
    public void didCacheMoreApps(String location) {
    }

    /**
     * Called after the More Apps page has failed to load.
     *
     * @param location The name of the location.
     * @param error The reason for the error.
     */
    @Override
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    }

    /**
     * Called after the More Apps page has been dismissed.
     *
     * @param location The name of the location.
     */
    @Override
    public void didDismissMoreApps(String location) {
    }

    /**
     * Called after the More Apps page has been closed.
     *
     * @param location The name of the location.
     */
    @Override
    public void didCloseMoreApps(String location) {
    }

    /**
     * Called after the More Apps page has been clicked.
     *
     * @param location The name of the location.
     */
    @Override
    public void didClickMoreApps(String location) {
    }

    /**
     * Called before a rewarded video will be displayed on the screen.
     *
     * @param location The name of the location.
     * @return always true, the video is displayed right away.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        return true;
    }

    /**
     * Called after a rewarded video has been cached.
     *
     * @param location The name of the location.
     */
    @Override
    public void didCacheRewardedVideo(String location) {
    	Log.d(TAG, String.format("chartboost DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
    }

    /**
     * Called after a rewarded video has failed to load; caching is retried after 10 seconds.
     *
     * @param location The name of the location.
     * @param error The reason for the error.
     */
    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    	Log.d(TAG, String.format("chartboost DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));
    	handler.postDelayed(new Runnable(){
    		public void run() {
    			WJChartBoost.cacheRewardVideo();
    		}
    	}, 10 * 1000);
    }

    /**
     * Called after a video ad has been dismissed.
     */
    @Override
    public void didDismissRewardedVideo(String location) {
    	Log.d(TAG, String.format("chartboost DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
    }

    /**
     * Called after a video ad has been closed; notifies the native side and caches the next video.
     */
    @Override
    public void didCloseRewardedVideo(String location) {
    	Log.d(TAG, String.format("chartboost DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));
    
    	WJUtils.call_cpp_back(0, "", 55);
    	WJChartBoost.cacheRewardVideo();
    }

    /**
     * Called after a video ad has been clicked.
     *
     */
    @Override
    public void didClickRewardedVideo(String location) {
    	Log.d(TAG, String.format("chartboost DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
    }
    
    /**
     * Called after a video has been viewed completely and user is eligible for reward
     *
     * @param location The name of the location.
     */
    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
    	Log.d(TAG, String.format("chartboost DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), reward));
    	WJUtils.call_cpp_back(reward, "", 53); 
    }
    
    /**
     * Called after a video has been displayed on the screen.
     *
     * @param location The name of the location.
     */
    @Override
    public void didDisplayRewardedVideo(String location) {
    	Log.d(TAG, String.format("chartboost DID DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
    	WJUtils.call_cpp_back(0, "", 54);
    	
    }

    /**
     * Called when a click failed to be recorded.
     */
    @Override
    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }
}
