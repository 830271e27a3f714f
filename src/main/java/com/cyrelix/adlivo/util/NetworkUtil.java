/*
 * Helpers built on the application Context that AppContext holds: whether a network is connected,
 * the screen size in pixels, and sending a message to the ad server. sendRequest serialises the
 * message with toJson and POSTs it to the server and port. The path is the message's simple class
 * name. On HTTP 200 it loads the JSON reply back into the same object with fromJson. An
 * IOException from the main server makes it repeat the whole post once against the backup server.
 */
package com.cyrelix.adlivo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.message.JmmMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class NetworkUtil {
	private static Context context() {
		return AppContext.getInstance().getContext();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getScreenWidth() {
		DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	// POSTs the message as JSON to the ad server, loads the reply into it
	public static boolean sendRequest(JmmMessage msg, int timeoutMs) throws IOException, JSONException {
		// Only an IOException, such as an unreachable host or a timeout, moves on to the backup. A
		// non-200 reply returns false and a bad JSON reply throws JSONException, both with no
		// second try. If the backup also fails, its exception reaches the caller.
		try {
			return post(AppContext.server, msg, timeoutMs);
		} catch (IOException e) {
			Logger.error(e, "ad server unreachable, trying the backup server");
			return post(AppContext.backupServer, msg, timeoutMs);
		}
	}

	private static boolean post(String server, JmmMessage msg, int timeoutMs) throws IOException, JSONException {
		// For example, a DeviceRegisterMessage is posted to the path /DeviceRegisterMessage on the
		// configured server and port.
		URL url = new URL("https://" + server + ":" + AppContext.port + "/" + msg.getClass().getSimpleName());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			// The timeout applies to connecting and to each read separately, so one attempt can
			// take longer than timeoutMs, and a fallback adds a second attempt.
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", AppContext.userAgent);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream output = connection.getOutputStream();
			output.write(msg.toJson().toString().getBytes(StandardCharsets.UTF_8));
			output.close();
			// Any status other than 200 returns false without reading the body, leaving the
			// message's fields as they were.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			msg.fromJson(new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8)));
			return true;
		} finally {
			// Disconnecting in finally releases the connection on every path, including thrown
			// exceptions.
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream to its end through an 8 KB buffer, closes it and returns all bytes read.
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) > 0) output.write(buffer, 0, n);
		input.close();
		return output.toByteArray();
	}
}
