package com.garlaro.valentinesfeb14hdlwp;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	// Sends the device's name, category and registration id to the app's server (the
	// server_url setting); once the server accepts them the device is marked as registered there.
	public static void register(Context context, String name, String category,
			String regId) {
		try {
			String body = "name=" + URLEncoder.encode(name, "UTF-8")
					+ "&category=" + URLEncoder.encode(category, "UTF-8")
					+ "&regId=" + URLEncoder.encode(regId, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(
					context.getString(R.string.server_url)).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				int status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("Post failed with error code " + status);
				}
			} finally {
				conn.disconnect();
			}
			GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (IOException e) {
			// Left unregistered on the server: the next engine tries again.
			Log.e(TAG, "Could not register on the server", e);
		}
	}
}
