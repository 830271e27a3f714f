/*
 * An action attached to an ad together with the package name it applies to, serialised through
 * AdBase.
 */
package com.cyrelix.adlivo.data;

import com.cyrelix.adlivo.base.AdBase;

public class AdCommand extends AdBase {
	public CommandType action = CommandType.None;
	public String packageName = "";
}
