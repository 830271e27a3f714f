/*
 * Kinds of AdCommand action; None is the default of a new AdCommand.
 */
package com.cyrelix.adlivo.data;

public enum CommandType {
	None, InstalledOnly, NotInstalledOnly, CheckInstall
}
