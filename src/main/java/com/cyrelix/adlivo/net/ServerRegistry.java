/*
 * Static set of host names accepted as servers; register adds both main and backup names, and
 * duplicates collapse in the set.
 */
package com.cyrelix.adlivo.net;

import java.util.HashSet;
import java.util.Set;

public final class ServerRegistry {
	private static final Set<String> hosts = new HashSet<String>();

	public static synchronized void register(String[] servers, String[] backupServers) {
		for (String server : servers) hosts.add(server);
		for (String server : backupServers) hosts.add(server);
	}

	public static synchronized boolean isRegistered(String host) {
		return hosts.contains(host);
	}
}
