// Stand-in for the Facebook Android SDK's upload (Facebook's servers can't be had here): a request
// runs on its own thread and answers from what was sent; a photo upload needs a session and a picture.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	private final Facebook facebook;

	public interface RequestListener
	{
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook)
	{
		this.facebook = facebook;
	}

	public void request(String graphPath, final Bundle params, String httpMethod, final RequestListener listener, final Object state)
	{
		new Thread() {
			public void run()
			{
				byte[] picture = params.getByteArray("picture");
				if (!facebook.isSessionValid())
				{
					listener.onFacebookError(new FacebookError("not signed in"), state);
				}
				else if (picture == null || picture.length == 0)
				{
					listener.onFacebookError(new FacebookError("no picture"), state);
				}
				else
				{
					listener.onComplete("{\"method\":\"" + params.getString("method") + "\",\"caption\":\""
							+ params.getString("caption") + "\",\"bytes\":" + picture.length + "}", state);
				}
			}
		}.start();
	}
}
