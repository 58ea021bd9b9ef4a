package com.quaretro.dinosaursoundslivelallpaper;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers and unregisters the device with the app server at CommonUtilities.SERVER_URL.
 */
public final class ServerUtilities 
{
	private static final String TAG = "ServerUtilities";

	/**
	 * Sends regId, name and category to the server; once it takes them the app is marked
	 * registered on the server.
	 */
	static void register(Context context, String name, String category, String regId)
	{
		if (post(CommonUtilities.SERVER_URL + "register", name, category, regId))
		{
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	static void unregister(Context context, String name, String category, String regId)
	{
		if (post(CommonUtilities.SERVER_URL + "unregister", name, category, regId))
		{
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * POSTs the fields form-encoded and tells whether the server answered 200.
	 */
	private static boolean post(String endpoint, String name, String category, String regId)
	{
		HttpURLConnection conn = null;
		try
		{
			String body = "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&category=" + URLEncoder.encode(category, "UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, endpoint + " answered " + status);
			}
			return status == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not reach " + endpoint, e);
			return false;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
