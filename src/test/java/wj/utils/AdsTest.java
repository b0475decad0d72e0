/*
 * Drives the ad actions of the WJUtils bridge on a GameActivity that runs the Google platform. The
 * tests check the outcome in the activity's AbsoluteLayout, in the "WJUtils_J" log and in the
 * strings the game records. Each test sends codes through cpp_actionvoid, runs the main looper
 * with idle() so that what the actions posted takes effect, and then reads answers back through
 * cpp_actionretstring.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wj.utils.GameActivity.idle;

import android.graphics.Point;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Test
	public void bannerShowsAtItsPositionHidesAndIsRemoved()
	{
		GameActivity game = GameActivity.start(null);
		WJUtils.cpp_actionvoid(35, null);
		WJUtils.cpp_actionvoid(12, "1,-2,-2,0,0,unit-banner,0,-10"); // centered at the bottom, 10 px up
		idle();

		AbsoluteLayout layout = game.getLayout();
		assertEquals(1, layout.getChildCount());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)layout.getChildAt(0).getLayoutParams();
		Point screen = WJUtils.getScreenSize();
		int w = WJUtils.dip2px(game, 320);
		int h = WJUtils.dip2px(game, 50);
		// The expected x centres the banner and y leaves 10 px below it: on a 480 by 800 pixel
		// screen with a 320 by 50 banner, x is (480 - 320) / 2 = 80 and y is 800 - 50 - 10 = 740.
		assertEquals(Arrays.asList(w, h, (screen.x - w) / 2, screen.y - h - 10), Arrays.asList(lp.width, lp.height, lp.x, lp.y));
		assertEquals("Y", WJUtils.cpp_actionretstring(36, null));
		assertEquals("Y", WJUtils.cpp_actionretstring(57, null));
		// With the parameter "1", code 102 reports the banner's pixel size as "{w,h}", the same
		// values that were placed in the layout.
		assertEquals("{" + w + "," + h + "}", WJUtils.cpp_actionretstring(102, "1"));

		WJUtils.cpp_actionvoid(13, null);
		idle();
		assertEquals(0, layout.getChildCount());
		assertEquals("N", WJUtils.cpp_actionretstring(36, null));

		WJUtils.cpp_actionvoid(35, null);
		WJUtils.cpp_actionvoid(12, "4,-1,-1,-1,0,unit-banner,0,0"); // a new view: full width at the top left
		idle();
		lp = (AbsoluteLayout.LayoutParams)layout.getChildAt(0).getLayoutParams();
		assertEquals(Arrays.asList(screen.x, WJUtils.dip2px(game, 90), 0, 0), Arrays.asList(lp.width, lp.height, lp.x, lp.y));
	}

	@Test
	@Config(qualifiers = "w500dp-h400dp-mdpi")
	public void autoSizeTakesTheWidestBannerThatFits()
	{
		GameActivity.start(null);
		// At mdpi one dp is one pixel, so the screen is 500 pixels wide and the answer uses the
		// same units as the expected 468 by 60.
		assertEquals("{468,60}", WJUtils.cpp_actionretstring(102, "5"));
	}

	@Test
	public void interstitialShowsChartboostThenFallsBackToAdmob()
	{
		GameActivity.start(null);
		WJUtils.cpp_actionvoid(30, "unit-interstitial");
		idle();
		// Clearing the log after the load leaves only what the two show actions write.
		ShadowLog.clear();

		WJUtils.cpp_actionvoid(31, null); // Chartboost has one cached since onStart
		WJUtils.cpp_actionvoid(31, null); // used up: AdMob's
		idle();

		String log = ShadowLog.getLogsForTag("WJUtils_J").toString();
		assertTrue(log, log.contains("chartBoost showInterstitial."));
		assertTrue(log, log.contains("chartBoost is not ready."));
		assertTrue(log, log.contains("show interstitialAd and request again."));
	}

	@Test
	public void rewardedVideoReportsShownRewardAndClosed()
	{
		GameActivity game = GameActivity.start(null);
		WJUtils.cpp_actionvoid(41, null);
		idle();
		WJUtils.cpp_actionvoid(42, null);
		idle();
		// Each entry is msgno:data1:data2 with an empty data1. Code 53 carries the stub's REWARD
		// of 10, and the order follows the stub, which displays, completes and closes the video in
		// one posted task.
		assertEquals(Arrays.asList("54::0", "53::10", "55::0"), game.engine);
	}
}
