/*
 * Turns a throwable's full stack trace, as printStackTrace writes it, into one string.
 */
package com.cyrelix.adlivo.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
	public static String stackTraceOf(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
