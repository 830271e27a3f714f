/*
 * Keeps downloaded files in the SDK cache directory under names built from a numeric cache type
 * and a hash of the key, and fetches them from the ad server, the classpath or the web. All file
 * writes go through write, which deletes the file again when writing fails.
 */
package com.jm.co.shallwead.sdk;

import com.cyrelix.adlivo.base.HashUtil;
import com.cyrelix.adlivo.file.DataFile;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.request.ImageRequest;
import com.cyrelix.adlivo.util.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's file cache. Types: 5 HTML banner, 6 banner image, 10 full image, 30/31 shortcut icon/image,
 * 80 SDK skin image, 90 web image.
 */
public final class Manager_Cache {

	public static String getCacheKey(int type, String key) {
		// The name is the type, an underscore and the key's hash, so one key under two types gives
		// two files.
		return type + "_" + HashUtil.hash(key);
	}

	public static String getFilePath_Cache(int type, String key) {
		return ExSDKManager.getAdLivoCacheDir().getPath() + "/" + getCacheKey(type, key);
	}

	public static boolean isFileExist(int type, String key) {
		return new File(getFilePath_Cache(type, key)).exists();
	}

	public static void deleteCache(int type, String key) {
		new File(getFilePath_Cache(type, key)).delete();
	}

	private static boolean write(int type, String key, byte[] data) {
		DataFile file = null;
		try {
			file = new DataFile(getFilePath_Cache(type, key), "rw");
			file.writeAll(data);
			return true;
		} catch (Throwable e) {
			Logger.error(e);
			// A failed write removes the file so a partial copy is never taken as cached.
			deleteCache(type, key);
			return false;
		} finally {
			if (file != null) file.close();
		}
	}

	// asks the ad server for the file; it answers empty when the cached copy is not older
	public static boolean download_FromServer(int type, String key) {
		try {
			ImageRequest request = new ImageRequest();
			request.Call_CacheType = type;
			request.Call_CacheKey = key;
			request.Call_DeviceWidth = NetworkUtil.getScreenWidth();
			// lastModified is 0 when no file exists, so a missing copy is sent as 0.
			request.Call_LocalLastModified = new File(getFilePath_Cache(type, key)).lastModified();
			if (NetworkUtil.sendRequest(request, 20000) && request.Reply_Buffer.length > 0) {
				return write(type, key, request.Reply_Buffer);
			}
		} catch (Throwable e) {
			Logger.error(e, "download_FromServer " + type + " " + key);
		}
		// Reports whether a file is cached now, so an empty reply or a failed request with an
		// older copy still counts as success.
		return isFileExist(type, key);
	}

	// the SDK's own skin image: from the classpath into cache 80, else from the server
	public static boolean download_FromAssetOrServer(String path) {
		// Skin images already cached are not fetched again.
		if (isFileExist(80, path)) return true;
		InputStream input = Manager_Cache.class.getClassLoader().getResourceAsStream(path);
		if (input != null) {
			try {
				return write(80, path, NetworkUtil.readAll(input));
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		// Reached when the resource is missing or copying it failed.
		return download_FromServer(80, path);
	}

	public static boolean download_FromWeb(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Only a 200 response is written; any other status returns false.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return write(90, url, NetworkUtil.readAll(connection.getInputStream()));
				}
			} finally {
				// Disconnects in finally, whether the body was read or not.
				connection.disconnect();
			}
		} catch (Throwable e) {
			Logger.error(e, "download_FromWeb " + url);
		}
		return false;
	}
}
