/*
 * Runs the example activity inside a Robolectric test started from main, and plays the engine's
 * side. main packs the command-line arguments into a system property, JUnit runs start, and start
 * reads them back as pairs. start binds an InAppBillingService for the billing intent and starts a
 * PushServer. It then builds the activity through its lifecycle, runs the services started
 * meanwhile as GCMIntentService, and sends each action. After each step it settles the main looper
 * so that posted work runs and dialogs appear. It ends by waiting for the delayed expansion-file
 * check, then closing the activity and the push server.
 */
package wj.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;
import wj.utils.GCMIntentService;
import wj.utils.WJUtils;

/**
 * Starts the example under Robolectric, the host here, and stands in for the game's engine: sends the
 * actions given as pairs "NUMBER PARAM" (answering actions as "?NUMBER PARAM", "-" for no param) and prints
 * what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	private Dialog lastDialog = null;

	public static void main(String[] args)
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// JUnit creates the test object itself, so the arguments reach start only through this
		// property: joined with newlines here, split again there.
		System.setProperty("wj.actions", String.join("\n", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures())
		{
			failure.getException().printStackTrace();
		}
		// The exit status is 0 only when every test passed; otherwise each failure's stack trace
		// is printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		PushServer pushServer = new PushServer(8719);
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService that resolves to this component gets this InAppBillingService, so the
		// billing connection receives a binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());

		// setup runs create, start, resume and makes the activity visible, so the onCreate
		// registrations happen here.
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		settle();
		Intent service;
		// Each service started during setup is run once with its own intent as a GCMIntentService,
		// one after another until none are left.
		while ((service = shadowOf(app).getNextStartedService()) != null)
		{
			Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		}

		String[] args = System.getProperty("wj.actions").split("\n");
		// Stops before an unpaired last argument. For example, args "20 coins ?36 -" send action
		// 20 with "coins", then ask 36 with a null param. With no args the single empty string is
		// skipped.
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			String param = "-".equals(args[i + 1]) ? null : args[i + 1];
			if (args[i].startsWith("?"))
			{
				// The leading '?' is stripped. A non-numeric action throws NumberFormatException
				// and fails the test.
				int action = Integer.parseInt(args[i].substring(1));
				System.out.println("engine answer " + action + ": " + WJUtils.cpp_actionretstring(action, param));
			}
			else
			{
				System.out.println("engine action " + args[i] + " " + param);
				// This only posts a message; the action itself runs during the settle that
				// follows.
				WJUtils.cpp_actionvoid(Integer.parseInt(args[i]), param);
			}
			settle();
		}

		Thread.sleep(4500); // the expansion file check starts after 4 seconds
		settle();
		// destroy reaches onDestroy, which unregisters billing before the push server stops.
		controller.pause().stop().destroy();
		pushServer.stop();
	}

	// runs what is posted to the main thread, also from other threads, and prints a newly shown dialog
	private void settle() throws InterruptedException
	{
		// Twenty rounds of idling, 50 ms apart (about one second), give other threads time to post
		// to the main looper, which the next round drains.
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that differs from the last one printed is reported, so repeated
		// settles print each dialog once.
		if (dialog != null && dialog != lastDialog && dialog.isShowing())
		{
			lastDialog = dialog;
			if (dialog instanceof AlertDialog)
			{
				System.out.println("dialog: " + shadowOf((AlertDialog)dialog).getTitle() + " | " + shadowOf((AlertDialog)dialog).getMessage());
			}
			else
			{
				System.out.println("dialog: " + dialog.getClass().getSimpleName());
			}
		}
	}
}
