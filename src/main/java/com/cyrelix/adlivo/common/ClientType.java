/*
 * Client kinds named in the user agent; AndroidApp is the only one.
 */
package com.cyrelix.adlivo.common;

public enum ClientType {
	AndroidApp
}
