/*
 * Shows banner and interstitial ads through the Mvad SDK, driven by numeric action codes that
 * arrive as messages or as string queries. startBanner and startInterstitial read the ad ids from
 * app metadata and must run first, since the show methods return early while an id is null. The
 * banner lives in a RelativeLayout container placed by absolute coordinates in the activity
 * layout; bannerAd, bannerAdContainer and bannerLoaded record its state across show, hide, remove
 * and the query codes. The interstitial is created on first show and reused after that.
 */
package wj.utils;

import android.content.Intent;
import android.graphics.Point;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.mediav.ads.sdk.interfaces.IMvInterstitialAd;

public class WJUtils360 extends WJUtils {
    private static final boolean _TEST_MODE_ = false;

    /**
     * Sentinel values read from the showBanner parameter string; any other width, height or
     * position is used as a pixel value.
     */
    private static final int ADWH_FULLSCREEN = -1;
    private static final int ADWH_AUTO = 0;
    private static final int ADPOS_X_LEFT = -1;
    private static final int ADPOS_X_CENTER = -2;
    private static final int ADPOS_Y_TOP = -1;
    private static final int ADPOS_Y_BOTTOM = -2;

    /**
     * Static and 0 until startBanner sets it to the screen width in dip, so the auto width and the
     * size query depend on that call.
     */
    private static int BANNER_WIDTH = 0;
    /**
     * Height in dip; it is converted to pixels with dip2px wherever it is used.
     */
    private static final int BANNER_HEIGHT = 45;
    private String bannerAdId;
    private IMvBannerAd bannerAd = null;
    /**
     * Set true by the SDK success callback and read by query code 57 to tell a visible but empty
     * container from one that holds an ad.
     */
    private boolean bannerLoaded =  false;
    private RelativeLayout bannerAdContainer = null;

    private String interstitialAdId;
    private IMvInterstitialAd interstitialAd = null;

    public WJUtils360() {
        WJLog.LOGD("-- for 360 --");
    }

    public void startBanner() {
        // Stores the width in dip, and showBanner's auto width runs it back through dip2px.
        BANNER_WIDTH = px2dip(getActivity(), getScreenSize().x);
        bannerAdId = blankToNull(getMetaData("360BANNER_ADID"));
    }
    public void startInterstitial() {
        interstitialAdId = blankToNull(getMetaData("360INTERSTITIAL_ADID"));
    }

    /**
     * Returns true for the codes it consumes, including 41 and 42, which do nothing, and false for
     * any other code.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        int action = msg.what;
        String param = msg.getData().getString("param");

        switch (action) {
            case 12: // show banner
                showBanner(param);
                break;
            case 13: // hide banner
                hideBanner();
                break;
            case 35: // remove banner
                removeBanner();
                break;
            case 31: // show interstitial
                showInterstitial();
                break;
            case 41:
            case 42:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected String onHandleRetStringMessage(int actiontype, String str) {
        String ret = null;

        switch (actiontype) {
            case 36:
                if (bannerAdContainer != null && bannerAdContainer.getVisibility() == View.VISIBLE) {
                    ret = "Y";
                }
                else {
                    ret = "N";
                }
                break;
            case 57:
                if (bannerLoaded && bannerAdContainer != null && bannerAdContainer.getVisibility() == View.VISIBLE) {
                    ret = "Y";
                }
                else {
                    ret = "N";
                }
                break;
            // Always reports the auto-size banner, not the size passed to the last showBanner.
            case 102: // banner size in pixels
                int w = dip2px(activityInterface.getActivity(), BANNER_WIDTH);
                int h = dip2px(activityInterface.getActivity(), BANNER_HEIGHT);
                // Formatted as a brace-wrapped pair, width then height, in pixels.
                ret = "{" + w + "," + h + "}";
                break;
        }

        return ret;
    }

    protected void requestIap(String productid) {}
    public void showBannerTop()
    {
        showBanner(",-2,-1,0,0,0,0,0");
    }
    public void showBannerBottom()
    {
        showBanner(",-2,-2,0,0,0,0,0");
    }
    /**
     * The parameter is comma-separated and only fields 1 to 4, 6 and 7 are read, so it needs at
     * least eight fields; fields 0 and 5 are ignored. A missing field throws on indexing, and a
     * non-number throws in parseInt.
     */
    public void showBanner(String param) {
        if (bannerAdId == null) {
            return;
        }

        String[] values = param.split(",");
        int adWidth = BANNER_WIDTH;
        int adHeight = BANNER_HEIGHT;
        int x = Integer.parseInt(values[1]);
        int y = Integer.parseInt(values[2]);
        int w = Integer.parseInt(values[3]);
        int h = Integer.parseInt(values[4]);
        Point size = getScreenSize();

        // Example with the showBannerBottom string: field 3 is 0, so the width becomes the auto
        // width. If that width is 600 px on a 1080 px wide screen, field 1 being -2 then centres
        // the banner at x = (1080 - 600) / 2 = 240.
        w = (w == ADWH_AUTO ? dip2px(activityInterface.getActivity(), adWidth) : (w == ADWH_FULLSCREEN ? size.x : w));
        h = (h == ADWH_AUTO ? dip2px(activityInterface.getActivity(), adHeight) : (h == ADWH_FULLSCREEN ? size.y : h));

        // Sizes are resolved first because centring and bottom placement subtract the final width
        // and height from the screen size.
        x = (x == ADPOS_X_CENTER ?
                (size.x - w) / 2
                :
                (x == ADPOS_X_LEFT ?
                        0
                        :
                        x
                )
        );
        y = (y == ADPOS_Y_TOP ?
                0
                :
                (y == ADPOS_Y_BOTTOM ?
                    size.y - h
                    :
                    y
                )
        );

        // Fields 6 and 7 are offsets added after the sentinels are resolved, so they shift even
        // centred or bottom-aligned banners.
        x += Integer.parseInt(values[6]);
        y += Integer.parseInt(values[7]);

        // The first show builds the container and asks the SDK for a banner, and later calls reuse
        // both, only moving and showing them again.
        if (bannerAd == null) {
            bannerAdContainer = new RelativeLayout(getActivity());
            bannerAdContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            activityInterface.getLayout().addView(bannerAdContainer);

            bannerAd = Mvad.showBanner(bannerAdContainer, getActivity(), bannerAdId, _TEST_MODE_);
            bannerAd.setAdEventListener(new IMvAdEventListener() {
                public void onAdviewIntoLandpage() {
                }
                public void onAdviewGotAdSucceed() {
                    bannerLoaded = true;
                    WJLog.LOGD("360 banner loaded.");
                }
                public void onAdviewGotAdFail() {
                    WJLog.LOGD("360 banner fail.");
                }
                public void onAdviewDismissedLandpage() {
                }
                public void onAdviewClosed() {
                }
                public void onAdviewDestroyed() {
                }
                public void onAdviewClicked() {
                }
            });
        }
        else {
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
            bannerAdContainer.setLayoutParams(layoutParams);
            // The container may have been detached from the layout, so it is added back before it
            // is made visible.
            if (bannerAdContainer.getParent() == null) {
                activityInterface.getLayout().addView(bannerAdContainer);
            }

            bannerAdContainer.setVisibility(View.VISIBLE);
            bannerAd.showAds(getActivity());
        }
        WJLog.LOGD("360 show banner");
    }
    /**
     * Hides the container and closes the SDK ads but keeps both objects, so a later showBanner can
     * reuse them.
     */
    public void hideBanner() {
        if (bannerAdContainer != null) {
            WJLog.LOGD("360 hide banner");
            bannerAdContainer.setVisibility(View.INVISIBLE);
            bannerAd.closeAds();
        }
    }
    /**
     * Nulling both references makes the next showBanner build a new container and request a new
     * banner.
     */
    public void removeBanner() {
        if (bannerAdContainer != null) {
            hideBanner();
            activityInterface.getLayout().removeView(bannerAdContainer);
            bannerAdContainer = null;
            bannerAd = null;
        }
    }
    /**
     * The first call creates the interstitial through the SDK and attaches a listener that only
     * logs. Later calls show ads on the same instance.
     */
    public void showInterstitial() {
        if (interstitialAdId == null) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = Mvad.showInterstitial(getActivity(), interstitialAdId, _TEST_MODE_);
            interstitialAd.setAdEventListener(new IMvAdEventListener() {
                @Override
                public void onAdviewIntoLandpage() {
                }
                @Override
                public void onAdviewGotAdSucceed() {
                    WJLog.LOGD("360 interstitial loaded.");
                }
                @Override
                public void onAdviewGotAdFail() {
                    WJLog.LOGD("360 interstitial fail.");
                }
                @Override
                public void onAdviewDismissedLandpage() {
                }
                @Override
                public void onAdviewClosed() {
                }
                @Override
                public void onAdviewDestroyed() {
                }
                @Override
                public void onAdviewClicked() {
                }
            });
        }
        else {
            interstitialAd.showAds(getActivity());
        }
    }
    protected String getPlatformMoreGameUrl() { return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay"; }
    public void registerIap() {}
    public void unRegisterIap() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

    public void registerNotification() {}

    protected void onActivityCreate() {}
    protected void onActivityStart() {}
    protected void onActivityResume() {}
    protected void onActivityPause() {}
    protected void onActivityStop() {}

    public void extractObbFile() {}
    public String getStoreName() { return "google"; }
    public String getPlatformName() { return "googleplay"; }

    /**
     * Turns a missing or empty metadata value into null, which the show methods treat as having no
     * ad id. Whitespace-only strings are kept as they are.
     */
    protected String blankToNull(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        return str;
    }
}
