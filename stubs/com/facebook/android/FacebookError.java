// Stand-in for the Facebook Android SDK's sign-in and upload (Facebook's servers can't be had here).
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
