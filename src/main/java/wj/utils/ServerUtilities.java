/*
 * Posts a registration id as the form field regId to the server's /register path and reports
 * success as a boolean. Only an HTTP 200 answer counts, and only then is the registration marked
 * in GCMRegistrar as known to the server. Any exception is logged and gives false.
 */
package wj.utils;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// talks to the game's push server, whose address the meta-data GCM_SERVER_URL holds
public final class ServerUtilities
{
	public static boolean register(Context context, String regId)
	{
		String serverUrl = WJUtils.getMetaData(context, "GCM_SERVER_URL");
		HttpURLConnection conn = null;
		try
		{
			// URL-encoded so characters that are special in a form survive; an id "a+b" is sent as
			// "regId=a%2Bb".
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection)new URL(serverUrl + "/register").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				WJLog.LOGD("push server answered " + conn.getResponseCode());
				return false;
			}
		}
		catch (Exception e)
		{
			WJLog.LOGD("push server registration failed:" + e.getMessage());
			return false;
		}
		finally
		{
			if (conn != null)
			{
				// Runs on every path, including both early returns of false, so the connection is
				// always released.
				conn.disconnect();
			}
		}
		GCMRegistrar.setRegisteredOnServer(context, true);
		return true;
	}
}
