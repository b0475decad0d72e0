/*
 * Runs the ad actions on the 360 platform, starting its banner and interstitial directly. The test
 * checks where the banner lands, what the status queries answer, and that the video actions record
 * nothing.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wj.utils.GameActivity.idle;

import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Utils360Test
{
	@Test
	public void the360PlatformTakesBannerAndInterstitialAndLeavesVideo()
	{
		WJUtils360 platform = new WJUtils360();
		GameActivity game = GameActivity.start(platform);
		platform.startBanner();
		platform.startInterstitial();

		WJUtils.cpp_actionvoid(12, "0,-2,-1,0,0,-,0,5"); // centered at the top, 5 px down
		idle();
		AbsoluteLayout layout = game.getLayout();
		assertEquals(1, layout.getChildCount());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)layout.getChildAt(0).getLayoutParams();
		// Only the height is fixed, at 45 dp; the width comes from the view, so x is checked
		// against the centring formula using lp.width.
		int h = WJUtils.dip2px(game, 45);
		assertEquals((WJUtils.getScreenSize().x - lp.width) / 2, lp.x);
		assertEquals(5, lp.y);
		assertEquals(h, lp.height);
		assertEquals("Y", WJUtils.cpp_actionretstring(36, null));
		assertEquals("Y", WJUtils.cpp_actionretstring(57, null));
		assertEquals("{" + lp.width + "," + h + "}", WJUtils.cpp_actionretstring(102, "1"));
		assertEquals("http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay", WJUtils.cpp_actionretstring(103, null));

		// Unlike on the Google platform, code 13 leaves the view in the layout but invisible, and
		// 57 turns to "N". Placing the banner again gives 36 "Y", and only 35 removes the view.
		WJUtils.cpp_actionvoid(13, null);
		idle();
		assertEquals(View.INVISIBLE, layout.getChildAt(0).getVisibility());
		assertEquals("N", WJUtils.cpp_actionretstring(57, null));
		WJUtils.cpp_actionvoid(12, "0,-2,-2,0,0,-,0,0");
		idle();
		assertEquals("Y", WJUtils.cpp_actionretstring(36, null));
		WJUtils.cpp_actionvoid(35, null);
		idle();
		assertEquals(0, layout.getChildCount());

		ShadowLog.clear();
		WJUtils.cpp_actionvoid(31, null);
		WJUtils.cpp_actionvoid(41, null);
		WJUtils.cpp_actionvoid(42, null);
		idle();
		assertTrue(ShadowLog.getLogsForTag("WJUtils_J").toString().contains("360 interstitial loaded."));
		assertTrue(game.engine.isEmpty());
	}
}
