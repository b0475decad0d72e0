/*
 * Handles push registration and push messages. After registration the id is sent to the push
 * server; if that fails, the device is unregistered again. Each message becomes a notification
 * that opens the game. The activity class for that comes from a static field set by
 * initGCMIntentService; until it is set, the package's launch intent is used. getGCMSenderId reads
 * the sender id from the manifest meta-data.
 */
package wj.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String CHANNEL_ID = "wj_push";
	private static Class<?> activityClass = null;

	public static void initGCMIntentService(WJUtilsInterface activityInterface)
	{
		// Only the class is stored, so the service can build an intent for the activity without
		// holding the activity object.
		activityClass = activityInterface.getActivity().getClass();
	}

	// the sender id from meta-data GCM_SENDER_ID; "" turns push off
	public static String getGCMSenderId(Context context)
	{
		String senderId = WJUtils.getMetaData(context, "GCM_SENDER_ID");
		return (senderId == null) ? "" : senderId;
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		WJLog.LOGD("gcm registered:" + registrationId);
		// Unregistering keeps the device from staying registered for push while the server holds
		// no id for it.
		if (!ServerUtilities.register(context, registrationId))
		{
			GCMRegistrar.unregister(context);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String message = intent.getStringExtra("message");
		WJLog.LOGD("gcm message:" + message);

		Intent open = (activityClass != null) ? new Intent(context, activityClass)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
		// game activity when it is already on top.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Android 12 and later require each PendingIntent to state whether it is mutable.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Notification channels exist from API 26 on, and there a notification needs one to be
		// shown.
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
			.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
			.setContentText(message)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true);
		// The id is fixed at 1, so each new message replaces the previous notification.
		manager.notify(1, builder.build());
	}
}
