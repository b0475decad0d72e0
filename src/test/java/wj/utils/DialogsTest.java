/*
 * Exercises the rate prompt, the award page, the Facebook photo upload, the more-games actions and
 * the bridge's own message handling on a started GameActivity, and reads dialogs through
 * Robolectric's ShadowDialog. The rate test steers the prompt by writing its per-version state
 * straight into shared preferences with usedFor, then asks for the prompt through ratePrompted.
 * Work done on other threads is waited for with GameActivity.waitFor; everything else only needs
 * idle().
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.utils.GameActivity.alertText;
import static wj.utils.GameActivity.idle;
import static wj.utils.GameActivity.latestAlert;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	/**
	 * Four pipe-separated fields: the alert shows the first two as title and message, and the
	 * positive button opens the third.
	 */
	private static final String RATE = "Rate us|Do you like it?|market://details?id=wj.utils|1";

	private static void usedFor(String version, int days, int uses)
	{
		// The base day lies the given number of whole days plus one minute in the past, so with
		// days 5 more than five full days have passed however long the test runs. The 24L keeps
		// the product in long arithmetic; for example, 30 days is 2,592,000,000 ms, which is past
		// the int range.
		long time = System.currentTimeMillis() - days * 24L * 3600 * 1000 - 60000;
		// Both keys end in the version name, so each app version keeps its own history, as the 2.0
		// step of the test relies on.
		WJUtils.writeSharedPreferences("rateBaseUsesDay" + version, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		WJUtils.writeSharedPreferences("rateUsesCount" + version, String.valueOf(uses));
	}

	private static void usedFor(int days, int uses)
	{
		usedFor("1.0", days, uses);
	}

	private static boolean ratePrompted()
	{
		return ratePrompted(RATE);
	}

	private static boolean ratePrompted(String param)
	{
		// Hiding the last prompt and resetting ShadowDialog first means latestAlert can only
		// return an alert shown by this call.
		WJRate.hidePromptDialog();
		ShadowDialog.reset();
		WJUtils.cpp_actionvoid(21, param);
		idle();
		return latestAlert() != null && latestAlert().isShowing();
	}

	@Test
	public void ratePromptComesAfterItsDaysAndUsesAndItsButtonsAreKept()
	{
		GameActivity game = GameActivity.start(null);
		// Each ask counts as a use, so the stored counts are one below the use numbers in the
		// comments. Five days with nine stored uses brings the prompt; eight stored uses, or only
		// four days, do not.
		assertFalse(ratePrompted()); // first start
		usedFor(5, 8);
		assertFalse(ratePrompted()); // ninth use
		usedFor(4, 20);
		assertFalse(ratePrompted()); // fourth day
		usedFor(5, 9);
		assertTrue(ratePrompted());
		assertEquals("Rate us|Do you like it?", alertText());

		latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // remind me later: counting starts again
		idle();
		// The neutral button resets the stored uses to "0", so the very next ask stays silent.
		assertEquals("0", WJUtils.readSharedPreferences("rateUsesCount1.0"));
		assertFalse(ratePrompted());

		usedFor(6, 12);
		assertTrue(ratePrompted());
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts an activity whose data is the third field of RATE.
		Intent rate = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=wj.utils", rate.getDataString());
		assertFalse(ratePrompted()); // rated

		// Writing "0" under rated1.0 undoes the rated state, which shows that this state is kept
		// per version under that key.
		WJUtils.writeSharedPreferences("rated1.0", "0");
		assertTrue(ratePrompted());
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ratePrompted()); // declined

		// Renaming the installed version makes the bridge use the "2.0" keys. With the last field
		// set to 0, the earlier answer still holds; fresh 2.0 history together with the field 1
		// brings the prompt back.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("wj.utils").versionName = "2.0";
		assertFalse(ratePrompted(RATE.replace("|1", "|0"))); // the answer to the first version stands
		usedFor("2.0", 5, 9);
		assertTrue(ratePrompted()); // a new version is asked again
	}

	@Test
	public void awardPageShowsItsTitleAndUrlAndGoesBack()
	{
		GameActivity.start(null);
		// The parameter is the URL followed by the title.
		WJUtils.cpp_actionvoid(22, "http://localhost/award.html|Awards");
		idle();
		Dialog award = ShadowDialog.getLatestDialog();
		assertTrue(award instanceof WJAwardDialog);
		assertEquals("Awards", ((TextView)award.findViewById(R.id.textAwardTitle)).getText().toString());
		assertEquals("http://localhost/award.html", shadowOf((WebView)award.findViewById(R.id.webViewAward)).getLastLoadedUrl());
		award.findViewById(R.id.btnAwardBack).performClick();
		assertFalse(award.isShowing());
	}

	@Test
	public void facebookUploadSignsInUploadsAndReports() throws Exception
	{
		GameActivity game = GameActivity.start(null);
		File photo = new File(game.getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		WJUtils.cpp_actionvoid(24, photo.getPath() + "|My photo");
		// The Facebook runner answers on its own thread, so the success alert is polled for. The
		// 3-byte photo satisfies the runner's check for a non-empty picture.
		GameActivity.waitFor(() -> "Success Upload!|Your Photo Uploaded to Facebook!".equals(alertText()));
		// A dismissed progress dialog stays in ShadowDialog's shown list, so its message can still
		// be read.
		assertEquals("Uploading...", shadowOf(waitDialog()).getMessage());
		assertFalse(waitDialog().isShowing());

		ShadowDialog.reset();
		// After the reset, waitDialog only finds a progress dialog shown by this second upload.
		// The file was never written, so the alert names it.
		WJUtils.cpp_actionvoid(24, new File(game.getFilesDir(), "missing.jpg").getPath() + "|My photo");
		idle();
		assertTrue(alertText().contains("missing.jpg"));
		assertFalse(waitDialog().isShowing());
	}

	private static ProgressDialog waitDialog()
	{
		// Returns the first ProgressDialog in the order ShadowDialog recorded, or null when none
		// has been shown since its last reset.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog instanceof ProgressDialog)
			{
				return (ProgressDialog)dialog;
			}
		}
		return null;
	}

	@Test
	public void moreGamesReachTheGameAndTheStore()
	{
		GameActivity game = GameActivity.start(null);
		WJUtils.cpp_actionvoid(25, null);
		WJUtils.cpp_actionvoid(26, "com.example.other");
		idle();
		// moregameDialogOpened records first, then the clicked app id.
		assertEquals(Arrays.asList("moregames", "app:com.example.other"), game.engine);
		assertEquals("market://details?id=com.example.other", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals("http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay", WJUtils.cpp_actionretstring(103, null));
	}

	@Test
	public void bridgeLetsTheActivityTakeAnActionAndShowsMessagesFromAnyThread() throws Exception
	{
		GameActivity game = GameActivity.start(null);
		// With takenAction set to 25, onBeforeHandleMessage claims messages whose what is 25, so
		// unlike in the previous test nothing reaches engine. The unknown code 999 adds nothing
		// either.
		GameActivity.takenAction = 25;
		WJUtils.cpp_actionvoid(25, null);
		WJUtils.cpp_actionvoid(999, "unknown");
		idle();
		assertTrue(game.engine.isEmpty());

		// The call is made off the main thread; joining that thread and then idling lets whatever
		// it queued run before the check.
		Thread thread = new Thread(() -> WJUtils.showMsgDialog("Title|Body|more"));
		thread.start();
		thread.join();
		idle();
		assertEquals("Title|Body|more", alertText());
		WJUtils.showMsgDialog("Just a message");
		idle();
		// Without a pipe the title is empty and the whole text becomes the message, so alertText
		// starts with a bare "|".
		assertEquals("|Just a message", alertText());
	}
}
