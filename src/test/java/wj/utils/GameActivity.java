/*
 * Lets the tests start the example activity with a platform of their choice and then inspect it.
 * start stores the platform in the static field before Robolectric builds the activity, because
 * createPlatform only returns that field. The static helpers drive the main looper and read the
 * latest dialog through Robolectric shadows.
 */
package wj.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wj.example.ExampleActivity;

// the example game, recording what reaches the game and its engine
public class GameActivity extends ExampleActivity
{
	static WJUtils platform;
	/**
	 * start resets this to -1, so a test claims a message code only when it sets one.
	 */
	static int takenAction;
	final List<String> engine = new ArrayList<String>();

	// the Google platform without the expansion file check, unless a platform is given
	static GameActivity start(WJUtils platform)
	{
		GameActivity.platform = (platform != null) ? platform : new WJUtilsGoogle() {
			@Override
			public void extractObbFile() {}
		};
		takenAction = -1;
		// setup() runs the activity through create, start and resume; idle() then runs what those
		// steps posted.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		return game;
	}

	@Override
	protected WJUtils createPlatform()
	{
		return platform;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper until what other threads post there has come
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls at most 200 times with 50 ms sleeps, about ten seconds in all, and idles each time
		// so that posts from other threads run. If the condition still fails after that, the test
		// fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static AlertDialog latestAlert()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	static String alertText()
	{
		AlertDialog alert = latestAlert();
		// Joins the title and message with a pipe, or gives "" when no dialog has been shown since
		// the last reset.
		return (alert == null) ? "" : shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage();
	}

	@Override
	public void unityCallback(int msgno, String data1, int data2)
	{
		engine.add(msgno + ":" + data1 + ":" + data2);
	}

	@Override
	public boolean onBeforeHandleMessage(Message msg)
	{
		return msg.what == takenAction;
	}

	@Override
	public void iapSuccess(String productId)
	{
		engine.add("iap:" + productId);
	}

	@Override
	public void moregameAppClicked(String appId)
	{
		engine.add("app:" + appId);
	}

	@Override
	public void moregameDialogOpened()
	{
		engine.add("moregames");
	}
}
