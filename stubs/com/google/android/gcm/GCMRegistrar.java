// Stand-in for Google Cloud Messaging's client (not served by any registry here). It registers as
// GCM would: it makes a registration id, keeps it, and hands it to the app's intent service
// <package>.GCMIntentService with GCM's REGISTRATION intent.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	/**
	 * This stub accepts every device, unlike GCM's library, which throws
	 * UnsupportedOperationException on a device without GCM support.
	 */
	public static void checkDevice(Context context) {}

	public static void checkManifest(Context context)
	{
		try
		{
			context.getPackageManager().getServiceInfo(serviceName(context), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Service " + serviceName(context).getClassName() + " is not declared in the manifest");
		}
	}

	public static void register(Context context, String... senderIds)
	{
		Intent intent = new Intent(INTENT_REGISTRATION).setComponent(serviceName(context));
		// Only the first sender id is used here; GCM's library sends all of them, joined by
		// commas.
		intent.putExtra(EXTRA_REGISTRATION_ID, senderIds[0] + ":" + UUID.randomUUID());
		context.startService(intent);
	}

	public static void unregister(Context context)
	{
		setRegistrationId(context, "");
		setRegisteredOnServer(context, false);
	}

	public static String getRegistrationId(Context context)
	{
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId)
	{
		preferences(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		return preferences(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	private static ComponentName serviceName(Context context)
	{
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
