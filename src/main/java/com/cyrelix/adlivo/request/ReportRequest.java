/*
 * Message carrying whether location use is permitted.
 */
package com.cyrelix.adlivo.request;

import com.cyrelix.adlivo.message.JmmMessage;

public class ReportRequest extends JmmMessage {
	public boolean Call_PermittedLocation = false;
}
