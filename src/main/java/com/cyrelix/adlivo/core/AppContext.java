/*
 * Process-wide static settings filled by initialize: the SdkHost that supplies the Android
 * context, server names, port and user agent. getHandler lazily creates one Handler on the main
 * looper and hands the same one to every caller.
 */
package com.cyrelix.adlivo.core;

import android.os.Handler;
import android.os.Looper;

import com.cyrelix.adlivo.security.ServerCertificate;

public final class AppContext {
	private static SdkHost host = null;
	private static Handler handler = null;
	public static String server = "";
	public static String backupServer = "";
	public static int port = 0;
	public static String userAgent = "";

	public static synchronized void initialize(SdkHost sdkHost, String serverName, String backupServerName, int serverPort,
			ServerCertificate[] serverCertificates, String userAgentString, boolean whitelistedApp) {
		host = sdkHost;
		server = serverName;
		backupServer = backupServerName;
		port = serverPort;
		userAgent = userAgentString;
	}

	/**
	 * Null until initialize has run; ExSDKManager checks for this.
	 */
	public static SdkHost getInstance() {
		return host;
	}

	public static synchronized Handler getHandler() {
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		return handler;
	}
}
