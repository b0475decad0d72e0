// Stand-in for Google Cloud Messaging's client (not served by any registry here): the intent service
// that GCM's intents reach; a registration is kept and handed on, a message is handed on.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (GCMRegistrar.INTENT_REGISTRATION.equals(intent.getAction()))
		{
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		}
		else if (GCMRegistrar.INTENT_RECEIVE.equals(intent.getAction()))
		{
			onMessage(this, intent);
		}
	}
}
