// Stand-in for the Facebook Android SDK's sign-in (Facebook's servers can't be had here): a sign-in
// always succeeds, reported from the main looper, and leaves the session valid.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook
{
	private final String appId;
	private String accessToken;

	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public boolean isSessionValid()
	{
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				accessToken = "token-" + appId;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}
}
