/*
 * Current wall-clock time in milliseconds, used for due times and update stamps.
 */
package com.cyrelix.adlivo.util;

public final class TimeUtil {
	public static long now() {
		return System.currentTimeMillis();
	}
}
