// Stand-in for the Facebook Android SDK's sign-in and upload (Facebook's servers can't be had here).
package com.facebook.android;

public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
