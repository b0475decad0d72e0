/*
 * Checks the Google platform's purchase, push and expansion-file paths against services the tests
 * supply: a billing binder bound in place of Google Play, a local PushServer, and a zip placed
 * where the platform looks for its expansion file. Results are read from the game's engine list,
 * the registration stored by GCMRegistrar, the notification manager and the files directory.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.utils.GameActivity.alertText;
import static wj.utils.GameActivity.idle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlatformTest
{
	private static void billing(IInAppBillingService.Stub service)
	{
		// Robolectric hands this binder to a bindService call for that component, so the platform
		// talks to the given service inside the same process.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "billing"), service);
	}

	@Test
	public void purchaseIsUnpaidByTheStandInAndReachesTheGameWhenPaid()
	{
		// The plain InAppBillingService answers every buy with response code 1 and no BUY_INTENT,
		// and the engine list stays empty.
		billing(new InAppBillingService());
		GameActivity game = GameActivity.start(null);
		WJUtils.cpp_actionvoid(20, "coins100");
		idle();
		assertTrue(game.engine.isEmpty());
		game.finish();

		// a test's own Google Play, which takes payment
		billing(new InAppBillingService() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			{
				Bundle answer = new Bundle();
				// The buy intent's action names the sku, so the test can tell which purchase was
				// started.
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
						new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		game = GameActivity.start(null);
		WJUtils.cpp_actionvoid(20, "coins100");
		idle();
		ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("buy.coins100", buy.intent.getAction());
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins100\",\"purchaseState\":0}");
		// Three results arrive for the same purchase: a cancelled one with paid data, an OK one
		// whose purchaseState is 1, and an OK one with state 0. Only the last one reaches
		// iapSuccess. new Intent(paid) copies the extras, so only the purchase data is replaced.
		shadowOf(game).receiveResult(buy.intent, Activity.RESULT_CANCELED, paid);
		shadowOf(game).receiveResult(buy.intent, Activity.RESULT_OK,
				new Intent(paid).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins100\",\"purchaseState\":1}"));
		assertTrue(game.engine.isEmpty()); // cancelled, refunded
		shadowOf(game).receiveResult(buy.intent, Activity.RESULT_OK, paid);
		assertEquals(Collections.singletonList("iap:coins100"), game.engine);
	}

	@Test
	public void pushRegistersOnTheServerAndShowsMessages() throws Exception
	{
		// The server listens on port 8719 and is stopped in finally, so a failing assertion does
		// not leave it bound.
		PushServer server = new PushServer(8719);
		try
		{
			GameActivity game = GameActivity.start(null);
			Context app = RuntimeEnvironment.getApplication();
			Intent registration;
			// The services the activity started are taken in order until the GCM registration
			// intent turns up.
			do
			{
				registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // after the billing bind
			}
			while (!"com.google.android.c2dm.intent.REGISTRATION".equals(registration.getAction()));
			// The intent service is run by hand. Handling the registration stores an id beginning
			// with "example-sender:" and registers it on the server, as the next three checks
			// show.
			Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
			String regId = GCMRegistrar.getRegistrationId(app);
			assertTrue(regId.startsWith("example-sender:"));
			assertEquals(Collections.singletonList(regId), server.getRegistrations());
			assertTrue(GCMRegistrar.isRegisteredOnServer(app));

			Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New levels!");
			// The "message" extra of a RECEIVE intent becomes the text of the first notification,
			// whose content intent opens the game's own class.
			Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
			Notification notification = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			assertEquals("New levels!", shadowOf(notification).getContentText());
			assertEquals(game.getClass().getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		finally
		{
			server.stop();
		}
		assertFalse(ServerUtilities.register(RuntimeEnvironment.getApplication(), "other")); // the server is gone
	}

	@Test
	public void expansionFileIsUnzippedIntoFilesObb() throws Exception
	{
		// The zip goes under external storage in Android/obb/wj.utils and holds a directory entry
		// and one file with the text "map".
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/wj.utils/main.1.wj.utils.obb");
		obb.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("levels/"));
		zip.putNextEntry(new ZipEntry("levels/one/map.txt"));
		zip.write("map".getBytes());
		zip.close();

		// Passing a plain WJUtilsGoogle keeps the real extractObbFile, which start otherwise
		// replaces with an empty one.
		GameActivity game = GameActivity.start(new WJUtilsGoogle());
		File map = new File(game.getFilesDir(), "obb/levels/one/map.txt");
		// Extraction ends by deleting the zip, so the zip's disappearance is the signal to go on;
		// idle then runs whatever was posted last.
		GameActivity.waitFor(() -> !obb.exists());
		idle();
		assertEquals(Arrays.asList("map"), Files.readAllLines(map.toPath()));
		// The nested path is recreated under files/obb, and the wait alert keeps its message after
		// it has been closed.
		assertEquals("Extracting expansion files, Please wait a moment...", shadowOf(GameActivity.latestAlert()).getMessage());
		assertFalse(GameActivity.latestAlert().isShowing());
	}

	@Test
	public void missingExpansionFileIsReported() throws Exception
	{
		GameActivity.start(new WJUtilsGoogle());
		// With no zip in place, the platform reports the missing file in an alert titled "Error".
		GameActivity.waitFor(() -> alertText().startsWith("Error|Not found expansion file"));
	}
}
