/*
 * Static server settings of the SDK and the send check: a message may go out only when the
 * configured server is in ServerRegistry and the message carries a non-empty app key.
 */
package com.cyrelix.adlivo.base;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.net.ServerRegistry;
import com.cyrelix.adlivo.security.ServerCertificate;

public final class AdServers {
	public static final String[] servers = { "ad2.adserver.example" };
	public static final ServerCertificate[] serverCertificates = {};

	public static boolean canSend(JmmMessage jmm) {
		return ServerRegistry.isRegistered(AppContext.server)
				&& jmm.Call_ZZ_AppKey != null && jmm.Call_ZZ_AppKey.length() > 0;
	}
}
